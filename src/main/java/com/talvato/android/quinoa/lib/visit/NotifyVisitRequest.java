package com.talvato.android.quinoa.lib.visit;

/**
 * A visit handed to the visit detector, with who asked and the location pulls that follow it.
 */
public class NotifyVisitRequest {
    private final Visit visit;
    private final IRequestVisitLocationsViaJobScheduler requestor;
    private final VisitLocationRequest visitLocationRequest;

    public NotifyVisitRequest(Visit visit, IRequestVisitLocationsViaJobScheduler requestor, VisitLocationRequest visitLocationRequest) {
        this.visit = visit;
        this.requestor = requestor;
        this.visitLocationRequest = visitLocationRequest;
    }

    public Visit getVisit() {
        return visit;
    }

    public IRequestVisitLocationsViaJobScheduler getRequestor() {
        return requestor;
    }

    public VisitLocationRequest getVisitLocationRequest() {
        return visitLocationRequest;
    }
}

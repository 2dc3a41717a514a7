/*
 * Base response holding an optional Form; subclasses pass null when they carry no form.
 */
package com.talletec.featurepoints.data.network.responses;

import com.talletec.featurepoints.data.network.models.Form;

public class ErrorResponse {
    private final Form form;

    ErrorResponse(Form form) {
        this.form = form;
    }

    public Form getForm() {
        return form;
    }

}

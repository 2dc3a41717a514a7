/*
 * Pairs two objects in contextProvider and factoryProvider and combines them on demand. get asks
 * both slots, as Providers, for a Context and a CreationContextFactory and builds a
 * MetadataBackendRegistry from them. a does the same through al and builds an ad. Each constructor
 * fills the slots with different types, so get needs both slots to hold Providers and a needs both
 * to hold al instances.
 */
package app.services;

import TR.ixtero.ContextHolder;
import TR.rentarex.OfferRequest;
import TR.evtelin.ConfigProvider;

import android.content.Context;

import com.facebook.FacebookSdk;
import com.facebook.internal.LockOnGetVariable$$ExternalSyntheticLambda0;
import com.google.android.datatransport.runtime.backends.CreationContextFactory;
import com.google.android.datatransport.runtime.backends.MetadataBackendRegistry;
import com.google.android.play.core.integrity.ad;
import com.google.android.play.integrity.internal.al;
import com.google.android.play.integrity.internal.q;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;

import javax.inject.Provider;

public class BackendRegistryProvider implements Provider, al {
    public Object contextProvider;
    public Object factoryProvider;

    /**
     * factoryProvider is set to a latch with count 1 before the task that receives this is
     * submitted.
     */
    public BackendRegistryProvider(Callable callable) {
        this.factoryProvider = new CountDownLatch(1);
        // Runs the callable on the Facebook SDK executor
        FacebookSdk.INSTANCE.getExecutor().execute(new FutureTask<>(new LockOnGetVariable$$ExternalSyntheticLambda0(this, callable)));
    }

    public BackendRegistryProvider(al alVar, al alVar2) {
        this.contextProvider = alVar;
        this.factoryProvider = alVar2;
    }

    public BackendRegistryProvider(Provider provider, Provider provider2) {
        this.contextProvider = provider;
        this.factoryProvider = provider2;
    }

    public BackendRegistryProvider(String str, String str2) {
        this.contextProvider = str;
        this.factoryProvider = str2;
    }

    public BackendRegistryProvider(ContextHolder contextHolder) {
        // One OfferRequest serves both slots: it is factoryProvider itself and also backs the
        // ConfigProvider stored in contextProvider.
        OfferRequest v2TokenServiceModule = new OfferRequest(contextHolder);
        this.factoryProvider = v2TokenServiceModule;
        this.contextProvider = new ConfigProvider(v2TokenServiceModule);
    }

    @Override // javax.inject.Provider
    public MetadataBackendRegistry get() {
        // The Context is fetched before the factory; both slots must hold Providers or these casts
        // throw.
        Context context = (Context) ((Provider) this.contextProvider).get();
        Object obj = ((Provider) this.factoryProvider).get();
        return new MetadataBackendRegistry(context, (CreationContextFactory) obj);
    }

    @Override // com.google.android.play.integrity.internal.al
    public Object a() {
        return new ad((Context) ((al) this.contextProvider).a(), (q) ((al) this.factoryProvider).a());
    }
}

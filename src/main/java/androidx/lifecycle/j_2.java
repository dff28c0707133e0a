package androidx.lifecycle;

import ra.v0_2;

@ca.e(c = "androidx.lifecycle.LifecycleCoroutineScopeImpl$register$1", f = "Lifecycle.kt", l = {}, m = "invokeSuspend")
public final class j_2 extends ca.i_2 implements ha.p_2 {
    public Object e;
    public final LifecycleCoroutineScopeImpl f;

    public j_2(LifecycleCoroutineScopeImpl lifecycleCoroutineScopeImpl, aa.d<? super j_2> continuation) {
        super(2, (aa.d) continuation);
        this.f = lifecycleCoroutineScopeImpl;
    }

    @Override
    public final aa.d<x9.u> create(Object obj, aa.d<?> continuation) {
        j_2 lambda = new j_2(this.f, (aa.d) continuation);
        // The scope passed in is kept in e for invokeSuspend.
        lambda.e = obj;
        return (aa.d<x9.u>) (aa.d) lambda;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        j_2 lambda = (j_2) (Object) create((ra.x_2) obj, (aa.d) obj2);
        return lambda.invokeSuspend(x9.u.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        g6.a_2.O0(obj);
        ra.x_2 scope = (ra.x_2) this.e;
        LifecycleCoroutineScopeImpl lifecycleCoroutineScopeImpl = this.f;
        // The observer is registered only while the lifecycle state is INITIALIZED or later.
        // Otherwise the scope's job, if present, is cancelled so work started in it does not
        // outlive the lifecycle.
        if (lifecycleCoroutineScopeImpl.a.b().compareTo(h_2.b_2.INITIALIZED) >= 0) {
            lifecycleCoroutineScopeImpl.a.a(lifecycleCoroutineScopeImpl);
        } else {
            v0_2 job = scope.f().get(v0_2.b_2.a);
            if (job != null) {
                job.d(null);
            }
        }
        return x9.u.a;
    }
}

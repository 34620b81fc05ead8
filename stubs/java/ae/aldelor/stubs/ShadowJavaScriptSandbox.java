// The phone's JavaScript sandbox (androidx.javascriptengine) does not run under Robolectric: this shadow stands
// in for it. JavaScriptSandbox is always supported and connects at once; each JavaScriptIsolate it makes hands
// its scripts to Rhino (ShadowJavaScriptIsolate). Tests name both shadows in @Config(shadows = ...).
package ae.aldelor.stubs;

import android.content.Context;
import androidx.concurrent.futures.ResolvableFuture;
import androidx.javascriptengine.IsolateStartupParameters;
import androidx.javascriptengine.JavaScriptIsolate;
import androidx.javascriptengine.JavaScriptSandbox;
import com.google.common.util.concurrent.ListenableFuture;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(value = JavaScriptSandbox.class, isInAndroidSdk = false)
public class ShadowJavaScriptSandbox {

    @RealObject private JavaScriptSandbox real;

    /** No service to bind: the real constructor's calls into it are left out. */
    @Implementation
    protected void __constructor__(Context context,
            @ClassName("androidx.javascriptengine.JavaScriptSandbox$ConnectionSetup") Object connection,
            @ClassName("org.chromium.android_webview.js_sandbox.common.IJsSandboxService") Object service) {
    }

    @Implementation
    protected static boolean isSupported() {
        return true;
    }

    @Implementation
    @SuppressWarnings("unchecked")
    protected static ListenableFuture<JavaScriptSandbox> createConnectedInstanceAsync(Context context) {
        ResolvableFuture<JavaScriptSandbox> f = ResolvableFuture.create();
        try {
            f.set(ReflectionHelpers.callConstructor(JavaScriptSandbox.class,
                ClassParameter.from(Context.class, context),
                ClassParameter.from((Class<Object>) Class.forName("androidx.javascriptengine.JavaScriptSandbox$ConnectionSetup"), null),
                ClassParameter.from((Class<Object>) Class.forName("org.chromium.android_webview.js_sandbox.common.IJsSandboxService"), null)));
        } catch (ClassNotFoundException e) {
            f.setException(e);
        }
        return f;
    }

    @Implementation
    protected JavaScriptIsolate createIsolate() {
        return ReflectionHelpers.callConstructor(JavaScriptIsolate.class, ClassParameter.from(JavaScriptSandbox.class, real));
    }

    @Implementation
    protected JavaScriptIsolate createIsolate(IsolateStartupParameters settings) {
        return createIsolate();
    }

    /** None of the optional features: plain evaluation only. */
    @Implementation
    protected boolean isFeatureSupported(String feature) {
        return false;
    }

    @Implementation
    protected void close() {
    }

    @Implementation
    protected void finalize() {
    }
}

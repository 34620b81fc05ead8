// A JavaScriptIsolate of the sandbox stand-in (see ShadowJavaScriptSandbox): one Rhino scope per isolate, the
// scripts run one after another on the isolate's own thread, the result is the script's value as a string.
package ae.aldelor.stubs;

import androidx.concurrent.futures.ResolvableFuture;
import androidx.core.util.Consumer;
import androidx.javascriptengine.JavaScriptIsolate;
import androidx.javascriptengine.TerminationInfo;
import com.google.common.util.concurrent.ListenableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = JavaScriptIsolate.class, isInAndroidSdk = false)
public class ShadowJavaScriptIsolate {

    private final ExecutorService thread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "js-isolate");
        t.setDaemon(true);
        return t;
    });
    private ScriptableObject scope;

    @Implementation
    protected ListenableFuture<String> evaluateJavaScriptAsync(String code) {
        ResolvableFuture<String> f = ResolvableFuture.create();
        thread.execute(() -> {
            Context cx = Context.enter();
            try {
                cx.setLanguageVersion(Context.VERSION_ES6);
                cx.setInterpretedMode(true);
                if (scope == null) scope = cx.initStandardObjects();
                f.set(Context.toString(cx.evaluateString(scope, code, "isolate", 1, null)));
            } catch (RuntimeException e) {
                f.setException(e);
            } finally {
                Context.exit();
            }
        });
        return f;
    }

    @Implementation
    protected void addOnTerminatedCallback(Executor executor, Consumer<TerminationInfo> callback) {
    }

    @Implementation
    protected void addOnTerminatedCallback(Consumer<TerminationInfo> callback) {
    }

    @Implementation
    protected void close() {
        thread.shutdown();
    }

    @Implementation
    protected void finalize() {
    }
}

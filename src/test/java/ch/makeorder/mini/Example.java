package ch.makeorder.mini;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.ReactHost;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactMethod;
import com.sunmi.peripheral.printer.StandInPrinter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;

/**
 * Does JavaScript's part: calls the @ReactMethod that -Dcall="Module.method arg ..." names and
 * prints what its promise settled to, then what the built-in printer printed. Without -Dcall it
 * prints the registered module names. Runs as on a Sunmi device, with the stand-in printer.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        StandInPrinter printer = StandInPrinter.plugged = new StandInPrinter();
        ReactHost host = host();
        // Lets the printer service connect, as it does while the app starts.
        shadowOf(Looper.getMainLooper()).idle();
        String call = System.getProperty("call");
        if (call == null) {
            System.out.println(host.getNativeModules().keySet());
            return;
        }
        String[] words = call.trim().split("\\s+");
        String[] target = words[0].split("\\.");
        System.out.println(call(target[0], target[1], (Object[]) Arrays.copyOfRange(words, 1, words.length)));
        printer.transcript.forEach(System.out::println);
    }

    /**
     * The host of MainApplication as Robolectric created it from the manifest.
     */
    static ReactHost host() {
        return ((MainApplication) RuntimeEnvironment.getApplication()).getReactHost();
    }

    /**
     * Calls a module's @ReactMethod as JavaScript does, ints given as strings parsed, with a
     * promise last, and runs the main looper until the promise settles.
     */
    static Settled call(String module, String method, Object... args) throws Exception {
        NativeModule target = host().getNativeModules().get(module);
        for (Method m : target.getClass().getMethods()) {
            if (!m.getName().equals(method) || !m.isAnnotationPresent(ReactMethod.class)) continue;
            Class<?>[] types = m.getParameterTypes();
            Object[] values = new Object[types.length];
            for (int i = 0; i < args.length; i++) {
                values[i] = types[i] == int.class ? Integer.valueOf(args[i].toString()) : args[i];
            }
            Settled promise = new Settled();
            values[args.length] = promise;
            m.invoke(target, values);
            long deadline = System.currentTimeMillis() + 30000;
            while (!promise.done && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(5);
            }
            return promise;
        }
        throw new NoSuchMethodException(module + "." + method);
    }

    /**
     * A promise that keeps how it settled.
     */
    static class Settled implements Promise {
        volatile boolean done;
        Object value;
        String code;

        @Override
        public void resolve(Object value) {
            this.value = value;
            done = true;
        }

        @Override
        public void reject(String code, String message) {
            this.code = code;
            this.value = message;
            done = true;
        }

        @Override
        public String toString() {
            return (code == null ? "resolved: " : "rejected " + code + ": ") + value;
        }
    }
}

// Stand-in for the maker's protocol-stack library, which cannot be had. The binder that a bound
// service returns: a client handshakes with its callback, then calls the published @Invocable
// methods by name with text arguments and receives the events the service posts.
package jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.v1;

import android.content.Context;
import android.os.Binder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.IExternalServiceClientCallback;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.annotation.Invocable;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.protocol.EventInfo;

public class ExternalServiceStub extends Binder {

    public static class Builder {
        private String serviceName;
        private OnHandshakingListener listener;

        public Builder(Context context) {
        }

        public Builder setServiceName(String serviceName) {
            this.serviceName = serviceName;
            return this;
        }

        public Builder setOnHandshakingListener(OnHandshakingListener listener) {
            this.listener = listener;
            return this;
        }

        public ExternalServiceStub build() {
            return new ExternalServiceStub(serviceName, listener);
        }
    }

    private record Function(Object target, Method method) {
    }

    /** The published functions: every @Invocable method of each object added. */
    public static class FunctionStore {
        private final List<Function> functions = new CopyOnWriteArrayList<>();

        public FunctionStore add(Object target) {
            for (Method method : target.getClass().getMethods()) {
                if (method.isAnnotationPresent(Invocable.class)) {
                    functions.add(new Function(target, method));
                }
            }
            return this;
        }
    }

    private final String serviceName;
    private OnHandshakingListener listener;
    private final FunctionStore functionStore = new FunctionStore();
    private final List<IExternalServiceClientCallback> clients = new CopyOnWriteArrayList<>();

    private ExternalServiceStub(String serviceName, OnHandshakingListener listener) {
        this.serviceName = serviceName;
        this.listener = listener;
    }

    public FunctionStore getFunctionStore() {
        return functionStore;
    }

    /** A client registers its callback; the first handshake has the service publish. */
    public synchronized void handshake(IExternalServiceClientCallback callback) {
        boolean first = clients.isEmpty();
        clients.add(callback);
        if (first && listener != null) {
            listener.onHandshaking();
        }
    }

    /**
     * Calls a published function, each text argument converted to the parameter's type (int,
     * boolean or String). Gives the result as text, or null for none.
     */
    public String call(String function, String... args) throws Exception {
        boolean known = false;
        for (Function published : functionStore.functions) {
            Method method = published.method();
            if (!method.getName().equals(function)) {
                continue;
            }
            known = true;
            Class<?>[] types = method.getParameterTypes();
            if (types.length != args.length) {
                continue;
            }
            Object[] values = new Object[args.length];
            for (int a = 0; a < args.length; a++) {
                values[a] = convert(args[a], types[a]);
            }
            try {
                Object result = method.invoke(published.target(), values);
                return result == null ? null : String.valueOf(result);
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
            }
        }
        throw new IllegalArgumentException(known
                ? serviceName + ": " + function + " takes no " + args.length + " arguments"
                : serviceName + ": unknown function " + function);
    }

    private static Object convert(String text, Class<?> type) {
        if (type == int.class) return Integer.parseInt(text);
        if (type == boolean.class) return Boolean.parseBoolean(text);
        return text;
    }

    /** Hands the event to every client that has handshaken. */
    public void postEvent(EventInfo event) {
        for (IExternalServiceClientCallback client : clients) {
            client.onEvent(event);
        }
    }

    public synchronized void dispose() {
        clients.clear();
        functionStore.functions.clear();
        listener = null;
    }
}

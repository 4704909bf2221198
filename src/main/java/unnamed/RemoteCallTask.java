/*
 * Callable making one remote invoke on host.service with the user id, the host context's package
 * name read at call time, name, value and extras; a RemoteException from the service reaches
 * whoever runs call().
 */
package unnamed;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.concurrent.Callable;

public final class RemoteCallTask implements Callable {
        public final RemoteHost host;
        public final int userId;
        public final String name;
        public final String value;
        public final Bundle extras;

    public RemoteCallTask(
                RemoteHost host, 
                int userId, 
                String name, 
                String value, 
                RemoteCallback callback, 
                Bundle extras) {
            this.host = host;
            this.userId = userId;
            this.name = name;
            this.value = value;
            this.extras = extras;
        }

        @Override
        public final Object call() throws RemoteException {
            return host.service.invoke(
					userId,
					host.context.getPackageName(),
					name,
					value,
					extras);
        }
    }

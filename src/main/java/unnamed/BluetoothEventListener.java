/*
 * Callback interface that receives operation results and events carrying a reason code and data.
 */
package unnamed;

import java.util.ArrayList;
import com.airbnb.lottie.model.KeyPath;

public interface BluetoothEventListener {
    void onResult(ValueHolder3 event, Object response);

    void onEvent(KeyPath event, int reason, ArrayList reasonData, KeyPath subEvent);
}

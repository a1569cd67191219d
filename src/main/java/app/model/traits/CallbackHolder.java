package app.model.traits;

import com.xq.worldbean.util.holder.Holder;
import java.io.Serializable;

/**
 * Trait for objects that carry a callback {@link Holder}.
 */
public interface CallbackHolder extends Serializable {

    void setCallback(Holder callback);

    Holder getCallback();



}

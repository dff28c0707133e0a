package json;

import continuations.ContinuationImpl;
import continuations.DebugMetadata;
import coroutines.Continuation;
import java.util.LinkedHashMap;
import core.JsonObject;

@DebugMetadata(c = "kotlinx.serialization.json.internal.JsonTreeReader", f = "JsonTreeReader.kt", l = 23, m = "readObject")
public final class ReadObjectContinuation extends ContinuationImpl {
    /**
     * These fields keep readObject's local state between suspensions.
     */
    public JsonObject objectDescriptor;
    public JsonTreeReader reader;
    public LinkedHashMap map;
    public String key;
    public Object result;
    /**
     * The high bit marks a resumed call; readObject reads it to tell resumption from a first call.
     */
    public int label;
    public final JsonTreeReader owner;

    public ReadObjectContinuation(JsonTreeReader owner, Continuation<? super ReadObjectContinuation> completion) {
        super((Continuation) completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit on re-entry, leaving the state bits in the lower bits intact.
        this.label |= Integer.MIN_VALUE;
        // Re-enters readObject with this continuation so it continues from the saved label.
        return JsonTreeReader.readObject(this.owner, null, this);
    }
}

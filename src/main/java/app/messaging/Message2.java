package app.messaging;

import java.util.List;

public class Message2 {
    // Leading marker byte of a payload that continues or repeats a previous one
    private static final byte RETRY = -81;

    private final byte[] outgoing;
    private byte[] incoming;
    private byte[] intermediate;
    private byte[] extra;

    private String tag;
    private String actionType;

    public Message2(byte[] outgoing) {
        this.outgoing = outgoing;
    }

    // Appends the incoming payloads of the dependents; their leading marker byte is dropped when it is RETRY (or 0 unless stripRETRY)
    private void merge(List<Message2> dependents, boolean stripRETRY) {
        // incoming must already be set. With stripRETRY, this payload is sliced one byte shorter
        // before the dependents are appended.
        byte[] temp = bytes.ByteArrays.slice(incoming, 0, stripRETRY ? incoming.length - 1 : incoming.length);

        for (Message2 d : dependents) {
            byte[] in = d.getIncoming();
            // Stops at the first dependent with no payload. Later dependents are skipped even if
            // they carry one.
            if (in == null) break;
            // An empty dependent payload throws here.
            byte b = in[0];
            if (b == RETRY || (!stripRETRY && b == 0)) {
                temp = bytes.ByteArrays.concat(new byte[][]{temp, bytes.ByteArrays.slice(in, 1, in.length - 1)});
            }
            else {
                temp = bytes.ByteArrays.concat(new byte[][]{temp, bytes.ByteArrays.slice(in, 0, in.length)});
            }
        }
        // A leading RETRY on the merged result becomes 0, so the result no longer reads as a
        // retry. An empty merged result throws here.
        byte b = temp[0];
        if (b == RETRY) {
            b = 0;
        }
        temp[0] = b;
        setIncoming(temp);
    }

    private boolean isRetryable2() {
        // The null check comes first so short-circuiting never reads incoming[0] when it is
        // absent. outgoing must be non-empty, and a non-null incoming must be too.
        boolean out = (incoming != null) &&
                (outgoing[0] != '\n' &&
                outgoing[0] != '\u001A' &&
                outgoing[0] != RETRY &&
                outgoing[0] != '=') &&
                (incoming[0] == RETRY);
        return out;
    }

    /**
     * Only outgoing is always shown, and tag and extra are never included.
     */
    private String describe() {
        byte[] part;
        StringBuilder builder = new StringBuilder();
        builder.append(">> ")
                .append(encoding.ByteFormatter.toHexRange(outgoing, 0, outgoing.length));

        if (intermediate != null) {
            builder.append("\n== ");
            builder.append(encoding.ByteFormatter.toHexRange(intermediate, 0, intermediate.length));
        }

        if (incoming != null) {
            part = incoming;
            builder.append("\n<< ")
                    .append(encoding.ByteFormatter.toHexRange(part, 0, part.length));
        }

        if (actionType != null) {
            builder.append("\nACTION TYPE: ")
                    .append(actionType);
        }

        return builder.toString();
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public void mergeAll(List<Message2> dependents, boolean stripRETRY) {
        merge(dependents, stripRETRY);
    }

    public void setIntermediate(byte[] intermediate) {
        this.intermediate = intermediate;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setExtra(byte[] extra) {
        this.extra = extra;
    }

    public byte[] getIntermediate() {
        return intermediate;
    }

    public void setIncoming(byte[] incoming) {
        this.incoming = incoming;
    }

    public byte[] getExtra() {
        return extra;
    }

    public byte[] getOutgoing() {
        return outgoing;
    }

    public byte[] getIncoming() {
        return incoming;
    }

    public String getTag() {
        return tag;
    }
    
    public boolean isRetryable() {
        return isRetryable2();
    }

    @Override
    public String toString() {
        return describe();
    }
}

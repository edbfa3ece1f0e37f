/*
 * Holds one exchange of the card session: the outgoing payload, the incoming reply, and an
 * optional expected response, extra bytes, tag and action type. mergeAll folds the incoming
 * payloads of dependent exchanges onto this one's incoming and rewrites a leading RETRY of the
 * result to 0. isRetryable reads the first bytes of outgoing and incoming, so setIncoming must run
 * before it and before mergeAll. toString gives a hex dump for logging.
 */
package app.messaging;

import java.util.List;

public class Apdu {
    // Leading marker byte of a payload that continues or repeats a previous one
    private static final byte RETRY = -81;

    /**
     * Stored as passed, not copied. computeRetryable and describe read it without a null check,
     * and computeRetryable also reads its first byte.
     */
    private final byte[] outgoing;
    /**
     * Null until setIncoming runs; merge replaces it with the joined payload.
     */
    private byte[] incoming;
    private byte[] expectedResponse;
    private byte[] extra;

    private String tag;
    private String actionType;

    public Apdu(byte[] outgoing) {
        this.outgoing = outgoing;
    }

    // Appends the incoming payloads of the dependents; their leading marker byte is dropped when it is RETRY (or 0 unless stripRETRY)
    private void merge(List<Apdu> dependents, boolean stripRETRY) {
        // incoming must already be set. With stripRETRY, this payload is sliced one byte shorter
        // before the dependents are appended.
        byte[] temp = bytes.ByteArrays.slice(incoming, 0, stripRETRY ? incoming.length - 1 : incoming.length);

        for (Apdu d : dependents) {
            byte[] in = d.getIncoming();
            // Stops at the first dependent with no payload. Later dependents are skipped even if
            // they carry one.
            if (in == null) break;
            // An empty dependent payload throws here.
            byte b = in[0];
            // Example: a dependent {0, 5, 6} adds {5, 6} when stripRETRY is false, but adds {0, 5,
            // 6} when it is true, because then only a RETRY lead byte is dropped.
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

    /**
     * Example: an outgoing payload starting with '=' is never retryable, whatever the reply holds.
     */
    private boolean computeRetryable() {
        // The null check comes first so short-circuiting never reads incoming[0] when it is
        // absent. outgoing must be non-empty, and a non-null incoming must be too.
        return (incoming != null) &&
                (outgoing[0] != '\n' &&
                outgoing[0] != '\u001A' &&
                outgoing[0] != RETRY &&
                outgoing[0] != '=') &&
                (incoming[0] == RETRY);
    }

    /**
     * Only outgoing is always shown, and tag and extra are never included.
     */
    private String describe() {
        // Example: outgoing {0x01, 0x02} with reply {0x03} gives ">> 0102\n<< 03"; when an
        // expected response is set, its "== " line sits between the two.
        byte[] part;
        StringBuilder builder = new StringBuilder();
        builder.append(">> ")
                .append(encoding.ByteFormatter.toHexRange(outgoing, 0, outgoing.length));

        if (expectedResponse != null) {
            builder.append("\n== ");
            builder.append(encoding.ByteFormatter.toHexRange(expectedResponse, 0, expectedResponse.length));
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

    /**
     * Dependents are appended in list order.
     */
    public void mergeAll(List<Apdu> dependents, boolean stripRETRY) {
        merge(dependents, stripRETRY);
    }

    public void setExpectedResponse(byte[] expectedResponse) {
        this.expectedResponse = expectedResponse;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setExtra(byte[] extra) {
        this.extra = extra;
    }

    public byte[] getExpectedResponse() {
        return expectedResponse;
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
    
    /**
     * Recomputed from the current payloads on each call, so after mergeAll turns a leading RETRY
     * into 0 this returns false.
     */
    public boolean isRetryable() {
        return computeRetryable();
    }

    @Override
    public String toString() {
        return describe();
    }
}

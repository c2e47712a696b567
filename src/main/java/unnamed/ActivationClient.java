/*
 * Receives activation responses, checks them with the Verifier against the ActivationStore, and
 * sends activation requests through the Transport. handleResponse sets a busy flag around the
 * private verify step, and only a result of 0 marks the client activated. Both paths report int
 * codes: 0 for success, 1 for null data, 7 for a failed content check, 10 while busy, 11 for a
 * rejected header and 12 when there is no transport.
 */
package unnamed;

public final class ActivationClient implements ActivationListener
{
    private Transport transport;
    private ActivationStore store;
    private Verifier verifier;
    private String activationUrl;
    /**
     * Set only for the duration of one verify call; while it is true, a further handleResponse
     * returns 10 without touching the data.
     */
    private boolean busy;
    /**
     * Becomes true on the first successful verification; nothing in this class sets it back to
     * false.
     */
    private boolean activated;
    
    public ActivationClient(final Transport transport, final Verifier verifier, final ActivationStore store) {
        this.transport = transport;
        this.verifier = verifier;
        this.busy = false;
        this.activated = false;
        this.activationUrl = "http://activation.service.example/activation/activation";
        this.store = store;
    }
    
    @Override
    public int handleResponse(final byte[] data) {
        if (this.busy) {
            return 10;
        }
        if (data == null) {
            return 1;
        }
        this.busy = true;
        final int result = this.verify(data);
        if (result == 0) {
            this.activated = true;
        }
        this.busy = false;
        return result;
    }
    
    /**
     * Appends the query and a fixed activate action to the stored URL, for example query "id=5"
     * gives base + "?id=5&action=activate". Returns 0 once the request is handed to the transport
     * and 12 when no transport was supplied.
     */
    public synchronized int activate(final String query) {
        if (this.transport == null) {
            return 12;
        }
        this.transport.send(null, this.activationUrl + "?" + query + "&action=" + "activate");
        return 0;
    }
    
    /**
     * Wraps the data in a Response, then runs the header check, the body check and the content
     * check against the store. The body check's outcome is not used. Returns 11 when the header
     * fails and 7 when the content fails, and resets the verifier only after a full success.
     */
    private int verify(final byte[] data) {
        final Response response = new Response();
        if (response == null) {
            return 2;
        }
        response.setData(data);
        if (this.verifier.checkHeader(response)) {
            this.verifier.checkBody(response);
            if (!this.verifier.verifyContent(data, this.store)) {
                return 7;
            }
            this.verifier.reset();
            return 0;
        }
        else {
            return 11;
        }
    }
}

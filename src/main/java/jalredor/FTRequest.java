package jalredor;

/**
 * FTRequest
 * <br/>
 * <br/>
 * A message sent to the interface server. The response and the data source are held in fields, so they are not
 * serialised with the properties.
 */
public class FTRequest extends FTMessage {
    private FTResponse _response;

    /**
     * @return The data source that creates the response objects; null lets the sender use its own
     */
    public FTMessageConverterDataSource getMessageConverterDataSource() {
        return null;
    }

    public FTResponse getResponse() {
        return _response;
    }

    public void setResponse(FTResponse response) {
        _response = response;
    }
}

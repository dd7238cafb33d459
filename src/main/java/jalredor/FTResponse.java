package jalredor;

/**
 * FTResponse
 * <br/>
 * <br/>
 * A message that answers an FTRequest.
 */
public class FTResponse extends FTMessage {
}

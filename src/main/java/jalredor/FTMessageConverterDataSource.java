package jalredor;

/**
 * FTMessageConverterDataSource
 * <br/>
 * <br/>
 * Delegate of FTMessageConverter that creates the message object for a ClassIdentifier.
 */
public interface FTMessageConverterDataSource {
    /**
     * @param classIdentifier The ClassIdentifier read from the message
     * @return A new message of the matching class, or null when the identifier is unknown
     */
    FTMessage createMessageForClassIdentifier(String classIdentifier);
}

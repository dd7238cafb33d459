package jalredor;

/**
 * FTMessage
 * <br/>
 * <br/>
 * Basic message object whose properties are serialised by FTMessageConverter.
 */
public class FTMessage extends FTProperties {
    public static final String ClassIdentifierProperty = "ClassIdentifier";

    /**
     * Initialise a FTMessage
     */
    public FTMessage() {
        // Stamped at construction, so the serialised properties always name the class to rebuild.
        this.setProperty(FTMessage.ClassIdentifierProperty, this.getClassIdentifier());
    }

    /**
     * This returns a string unique to the class, that can be used to identify this class when regenerating an FTMessage object from a string source.
     *
     * @return Class Identifier
     */
    public String getClassIdentifier() {
        // The simple name is what the converter looks up, in jalredor and then jalredor.valueObjects.
        return this.getClass().getSimpleName();
    }

}

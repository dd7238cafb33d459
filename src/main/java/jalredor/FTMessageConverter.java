package jalredor;

import aescrypt.AESCrypt;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * FTMessageConverter
 * <br/>
 * <br/>
 * Converts FTMessage objects to and from AES encrypted JSON strings.
 */
public class FTMessageConverter {

    /**
     * The GSON object used to convert
     */
    private Gson _gson = new Gson();

    /**
     * The datasource delegate
     */
    private FTMessageConverterDataSource _dataSource;

    /**
     * The encryption key that is used to AES encrypt and decrypt the messages
     */
    private String _encryptionKey;

    /**
     * This is the conversion method that will take an FTMessage and convert it into its String equivalent.
     * <br/>
     * <br/>
     * It uses the Google GSON framework internally and AES encrypts the resulting JSON.
     *
     * @param message An instance of FTMessage
     * @return String representation that can be restored later.
     */
    public String convertMessageToString(FTMessage message) {

        // Convert the complex object recursively using the custom complexToSimple conversion method
        Object simpleObject = this.complexToSimple(message);

        // Now we have a simple object which contains strings, numbers, and other maps and lists recursively.
        String objcString = _gson.toJson(simpleObject);

        // Encrypt the JSON string with the AESCrypt class
        return this.encryptString(objcString);
    }

    /**
     * This is the conversion method that will take a String and convert it into the FTMessage representation.
     * <br/>
     * <br/>
     * The string input is AES decrypted and then parsed with the Google GSON framework.
     *
     * @param string The String that must be deserialised.
     * @return FTMessage deserialised from the string, or null for a null or empty string.
     */
    public FTMessage convertStringToMessage(String string) {
        // A null or empty input returns null without decrypting.
        FTMessage message = null;

        if (string != null && !string.equals("")) {
            // First decrypt the data
            String objcString = this.decryptString(string);

            // Now deserialise the string using the Gson method
            Object simpleObject = _gson.fromJson(objcString, Object.class);

            // Now convert this object recursively using the custom simpleToComplex conversion method
            message = (FTMessage)this.simpleToComplex(simpleObject);
        }

        return message;
    }

    /**
     * This method will recursively traverse the object and its children and convert JSON maps and lists into the
     * matching FTMessage instances, HashMaps and ArrayLists.
     * <br/>
     * <br/>
     * The FTMessageConverterDataSource delegate, or a class lookup in the jalredor packages, is used to turn the
     * ClassIdentifier into an instance.
     *
     * @param object A fresh deserialised object
     * @return A restored object with the correct classes and data recursively converted
     */
    private Object simpleToComplex(Object object) {
        Object converted = object;

        if (object instanceof LinkedTreeMap) {
            LinkedTreeMap json  = (LinkedTreeMap)object;

            // This is the built object.
            FTMessage item = null;
            HashMap<String, Object> dict = new HashMap<String, Object>();
            // ClassIdentifier must be a string; any other JSON type throws ClassCastException
            // here.
            String classIdentifier = (String)json.get(FTMessage.ClassIdentifierProperty);
            if (classIdentifier != null) {
                // We have a compatible FTMessage object

                // If the datasource is present, check for a custom object
                if (_dataSource != null)
                    item = _dataSource.createMessageForClassIdentifier(classIdentifier);

                // Couldn't be found, or datasource not present, create it.
                if (item == null) {
                    // Instantiate the object based on the classname
                    Class<?> cls = null;
                    // Lookup order is jalredor, then jalredor.valueObjects. Lookup and construction
                    // failures are swallowed, and the class needs a public no-argument
                    // constructor.
                    try {
                        cls = Class.forName("jalredor." + classIdentifier);
                    } catch(Exception ex) {}

                    if (cls == null) {
                        try {
                            cls = Class.forName("jalredor.valueObjects." + classIdentifier);
                        } catch(Exception ex) {}
                    }

                    Object obj = null;
                    if (cls != null) {
                        try {
                            obj = cls.newInstance();
                        } catch (Exception ex) {
                        }
                    }

                    if (obj != null) {
                        // A class that isn't an FTMessage is ignored and falls back to a plain
                        // FTMessage.
                        if (obj instanceof FTMessage)
                            item = (FTMessage)obj;
                    }
                }

                // If we couldn't instantiate it, then it's just a normal message
                if (item == null) {
                    // The loop below copies ClassIdentifier from the JSON over this default, so an
                    // unknown identifier survives a later re-serialisation.
                    item = new FTMessage();
                }

                converted = item;
                dict = (HashMap<String, Object>)item.getProperties();
            } else {
                converted = dict;
            }

            // Go through the JSON parent and process each object into its correct class.
            for (Object key : json.keySet()) {
                Object newValue = this.simpleToComplex(json.get(key));

                if (item != null)
                    item.setProperty((String)key, newValue);
                else
                    dict.put((String)key, newValue);
            }
        } else if (object instanceof List) {
            List array = (List)object;
            ArrayList<Object> set = new ArrayList<>();
            converted = set;

            // Convert all the sub objects
            for (int n = 0; n < array.size(); n++) {
                Object newValue = array.get(n);
                newValue = this.simpleToComplex(newValue);

                set.add(newValue);
            }
        }

        return converted;
    }

    /**
     * This method will recursively traverse the FTMessage object and all its properties and sub-collections so that
     * it can be converted into a JSON object.
     * <br/>
     * <br/>
     * - FTProperties objects are converted into a HashMap of their properties.
     * <br/><br/>
     * - Lists and arrays are converted into ArrayLists.
     * <br/><br/>
     * - Maps are converted into HashMaps with converted values.
     * <br/><br/>
     * - Other values remain as they are.
     *
     * @param object An instance of FTMessage
     * @return A "mostly" normalised object that can just be converted to JSON and serialised.
     */
    private Object complexToSimple(Object object) {
        Object converted;

        if (object instanceof FTProperties) {
            // The identifier lives in the properties map, so it is written out as an ordinary key.
            converted = this.complexToSimple(((FTProperties)object).getProperties());
        } else if (object instanceof List) {
            List<Object> list = (List<Object>)object;
            ArrayList<Object> set = new ArrayList<>();
            converted = set;

            for (Object obj : list) {
                Object newValue = this.complexToSimple(obj);
                set.add(newValue);
            }
        } else if (object != null && object.getClass().isArray()) {
            // This is an array object
            ArrayList<Object> set = new ArrayList<>();
            converted = set;

            // Convert all the sub objects
            for (int n = 0; n < Array.getLength(object); n++) {
                Object newValue = Array.get(object, n);
                newValue = this.complexToSimple(newValue);

                set.add(newValue);
            }
        } else if (object instanceof Map) {
            Map map = (Map)object;
            HashMap<String, Object> dict = new HashMap<>();

            for (Object key : map.keySet()) {
                Object newValue = this.complexToSimple(map.get(key));

                // Map keys must be Strings; other key types throw ClassCastException.
                dict.put((String)key, newValue);
            }

            return dict;
        } else {
            converted = object;
        }

        return converted;
    }

    /**
     * Encrypt the input string using the encryption key on the object
     *
     * @param plaintext The plain text
     * @return Encrypted ciphertext
     */
    private String encryptString(String plaintext) {
        // The key must be set with setEncryptionKey before converting, and the same key must be
        // used to decrypt.
        return AESCrypt.encrypt(plaintext, _encryptionKey);
    }

    /**
     * Decrypt the cipher text back into a string
     *
     * @param encrypted The encrypted text
     * @return Plain text version of the encrypted ciphertext
     */
    private String decryptString(String encrypted) {
        return AESCrypt.decrypt(encrypted, _encryptionKey);
    }

    public FTMessage[] getAllMessagesFromParent(FTMessage parent) {
        return null;
    }

    public String getEncryptionKey() {
        return _encryptionKey;
    }

    public void setEncryptionKey(String encryptionKey) {
        this._encryptionKey = encryptionKey;
    }

    public FTMessageConverterDataSource getDataSource() {
        return _dataSource;
    }

    public void setDataSource(FTMessageConverterDataSource dataSource) {
        this._dataSource = dataSource;
    }
}

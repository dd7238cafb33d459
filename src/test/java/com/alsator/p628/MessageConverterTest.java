/*
 * Checks that FTMessageConverter turns a message into text and back. The first test gives the
 * converter the AES key from Globals and a WebHandler as its data source. It checks that a
 * RequestPharmacies comes back as that class with its three doubles, and that the text shows
 * neither the class name nor a property name. The second test uses a class identifier that names
 * no message class and expects a plain FTMessage that keeps its string and list properties. It
 * also checks that empty text converts to null.
 */
package com.alsator.p628;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alsator.p628.controller.WebHandler;
import com.alsator.p628.globals.Globals;
import com.alsator.p628.valueObjects.RequestPharmacies;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jalredor.FTMessage;
import jalredor.FTMessageConverter;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MessageConverterTest extends AppTest {
    @Test
    public void requestTravelsEncryptedAndComesBackWithItsClassAndValues() {
        start();
        WebHandler webHandler = new WebHandler();
        FTMessageConverter converter = new FTMessageConverter();
        converter.setEncryptionKey(Globals.aesEncryptionKey());
        // The WebHandler is the converter's data source here, and the decoded text comes back as a
        // RequestPharmacies, so the data source must be set before convertStringToMessage.
        converter.setDataSource(webHandler);

        RequestPharmacies request = new RequestPharmacies();
        request.setLatitude(52.52);
        request.setLongitude(13.4);
        request.setRadius(25.0);
        String text = converter.convertMessageToString(request);

        assertFalse(text.contains("RequestPharmacies"));
        assertFalse(text.contains("Latitude"));
        FTMessage back = converter.convertStringToMessage(text);
        assertTrue(back instanceof RequestPharmacies);
        // A delta of 0 demands the exact double back, so the round trip must not lose precision.
        assertEquals(52.52, ((RequestPharmacies) back).getLatitude(), 0);
        assertEquals(13.4, ((RequestPharmacies) back).getLongitude(), 0);
        assertEquals(25.0, ((RequestPharmacies) back).getRadius(), 0);
        // The handler is disposed after use because each test builds its own.
        webHandler.dispose();
    }

    @Test
    public void unknownClassComesBackAsPlainMessageAndEmptyTextAsNull() {
        // No data source is set here, and the assertions expect the generic FTMessage class back.
        FTMessageConverter converter = new FTMessageConverter();
        converter.setEncryptionKey(Globals.aesEncryptionKey());
        FTMessage message = new FTMessage();
        message.setProperty(FTMessage.ClassIdentifierProperty, "NoSuchMessage");
        message.setPropertyString("Name", "x");
        // The null element checks that list entries survive the round trip in order, null
        // included.
        message.setProperty("Names", new ArrayList<>(Arrays.asList("y", null)));

        FTMessage back = converter.convertStringToMessage(converter.convertMessageToString(message));

        assertEquals(FTMessage.class, back.getClass());
        assertEquals("NoSuchMessage", back.getPropertyString(FTMessage.ClassIdentifierProperty));
        assertEquals("x", back.getPropertyString("Name"));
        assertEquals(Arrays.asList("y", null), back.getProperty("Names"));
        // Empty input yields null rather than a message or an exception.
        assertNull(converter.convertStringToMessage(""));
    }
}

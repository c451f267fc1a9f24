/*
 * Tests HIDSApp loading and saving and the client dialog, each starting from the view returned by
 * TestSupport.reset.
 */
package hids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

public class HIDSAppTest {

    private HIDSView view;

    @Before
    public void setUp() throws Exception {
        view = TestSupport.reset();
    }

    @Test
    public void startWithoutDataFileGivesDefaultsAndNoClients() {
        // Nulling the settings first proves loadFromFile creates them rather than keeping earlier
        // values.
        HIDSApp.setting = null;
        HIDSApp.loadFromFile(new File("chybi.dat").getPath());
        assertEquals(3001, HIDSApp.setting.port);
        assertEquals(500, HIDSApp.setting.automaticLearningStart);
        assertTrue(HIDSApp.detectors.isEmpty());
    }

    @Test
    public void savedDataFileGivesClientsBack() throws Exception {
        view.addClient("pc1");
        HIDSApp.setting.pass = "tajne";
        File f = File.createTempFile("data", ".dat");
        HIDSApp.saveToFile(f.getPath());
        // The reset between save and load means the password and client can only come back from
        // the file.
        TestSupport.reset();
        HIDSApp.loadFromFile(f.getPath());
        assertEquals("tajne", HIDSApp.setting.pass);
        assertEquals(1, HIDSApp.detectors.size());
        assertEquals("pc1", HIDSApp.detectors.get(0).data.ID);
    }

    @Test
    public void invalidDataFileGivesDefaults() throws Exception {
        view.addClient("pc1");
        HIDSApp.setting.pass = "tajne";
        File f = File.createTempFile("data", ".dat");
        Files.writeString(f.toPath(), "neplatny soubor");
        // The OK press is arranged before the call it has to answer, so loading the invalid file
        // does not stay waiting.
        TestSupport.pressLater("OK");
        HIDSApp.loadFromFile(f.getPath());
        // An unreadable file falls back to default settings and drops the client added beforehand.
        assertEquals("pass", HIDSApp.setting.pass);
        assertTrue(HIDSApp.detectors.isEmpty());
    }

    @Test
    public void addClientDialogAddsNewNonEmptyIdOnly() throws Exception {
        TestSupport.pressLater("OK");
        view.addClient(new HIDSAddClientDialog(null, "pc7").ShowDialog());
        assertEquals(1, HIDSApp.detectors.size());
        assertEquals("pc7", HIDSApp.detectors.get(0).data.ID);
        // The new client's settings copy the global automaticLearningStart.
        assertEquals(HIDSApp.setting.automaticLearningStart, HIDSApp.detectors.get(0).setting.automaticLearningStart);

        TestSupport.pressLater("OK");
        view.addClient(new HIDSAddClientDialog(null, "pc7").ShowDialog());
        TestSupport.pressLater("OK");
        view.addClient(new HIDSAddClientDialog(null, "").ShowDialog());
        // The duplicate pc7 and the empty ID both leave the count at one.
        assertEquals(1, HIDSApp.detectors.size());
    }
}

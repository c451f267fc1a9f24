/*
 * Tests of the main window and the settings dialog. A trained client's records must appear in the
 * chart. Values typed into the settings form must reach HIDSApp.setting and any detector created
 * afterwards. A form with an unparsable number must leave the settings as they were.
 * TestSupport.reset replaces the settings and empties the detector list before each test, but
 * keeps one main window for all tests.
 */
package hids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import torlaLio.AnomalyDetectionCore;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JProgressBar;

import org.junit.Before;
import org.junit.Test;

public class HIDSViewTest {

    private HIDSView view;

    @Before
    public void setUp() throws Exception {
        view = TestSupport.reset();
    }

    @Test
    public void chartShowsProcessedRecordsAndAnomalies() throws Exception {
        AnomalyDetectionCore c = TestSupport.fastClient("pc1", 1000);
        // Thirty normal rows and five anomalous ones get ids 0 to 34. The three rows fed after the
        // run stay unprocessed, so the chart is expected to show only the 35 processed rows.
        TestSupport.feed(c, 30, 5);
        // The mask holds indices 0 to 29, which are the normal rows only.
        List<Integer> mask = new ArrayList<>();
        for (int i = 0; i < 30; i++) mask.add(i);
        c.mask = mask;
        c.trainDetectionCore(new JProgressBar());
        c.runDetectionCore(new JProgressBar());
        TestSupport.feed(c, 3, 0);
        HIDSApp.detectors.add(c);
        // Series 4 is expected to hold just the two selected records, 0 and 1.
        new ViewAccess(view).select("pc1", 0, 1);

        int anomalies = 0;
        // The expected size of series 1 is counted from the detector's own verdicts with the same
        // correction factor, so no fixed anomaly count is assumed.
        for (int i = 0; i < 35; i++) {
            if (c.data.inputData.get(i).isAvgAnomaly(c.setting.corectionFactor)) anomalies++;
        }
        assertTrue(c.data.inputData.get(34).isAvgAnomaly(c.setting.corectionFactor));
        assertEquals(35, view.chart.data.getSeries(0).getItemCount());
        assertEquals(anomalies, view.chart.data.getSeries(1).getItemCount());
        assertEquals(2, view.chart.data.getSeries(4).getItemCount());
        assertEquals("pc1", view.chart.chart.getTitle().getText());
    }

    /**
     * The arguments are name and value pairs, so form("port", "abc") types abc into the port
     * field.
     */
    private static HIDSSettingDialog form(String... values) {
        HIDSSettingDialog form = new HIDSSettingDialog(null);
        for (int i = 0; i < values.length; i += 2) {
            form.fields.get(values[i]).setText(values[i + 1]);
        }
        return form;
    }

    @Test
    public void settingsFormReachesSettingAndNewClients() {
        TestSupport.find(form("iterationCount", "77", "svmThreshold", "12.5", "pass", "tajne").getContentPane(), "OK").doClick();
        assertEquals(77, HIDSApp.setting.iterationCount);
        assertEquals("tajne", HIDSApp.setting.pass);
        view.addClient("pc5");
        // The list was emptied by reset, so index 0 is pc5.
        assertEquals(77, HIDSApp.detectors.get(0).setting.iterationCount);
        assertEquals(12.5, HIDSApp.detectors.get(0).setting.svmThreshold, 0);

        HIDSSettingDialog defaults = form();
        TestSupport.find(defaults.getContentPane(), "Výchozí").doClick();
        TestSupport.find(defaults.getContentPane(), "OK").doClick();
        assertEquals(400, HIDSApp.setting.iterationCount);
        assertEquals("pass", HIDSApp.setting.pass);
    }

    @Test
    public void unparsableSettingChangesNothing() {
        // This background press is started before the click because the click below may open a
        // dialog that holds doClick until OK is pressed.
        TestSupport.pressLater("OK");
        TestSupport.find(form("iterationCount", "77", "port", "abc").getContentPane(), "OK").doClick();
        // 400 and 3001 are the values from reset's new SettingStructure. The valid 77 is not
        // applied either, so the whole form is rejected when one field is bad.
        assertEquals(400, HIDSApp.setting.iterationCount);
        assertEquals(3001, HIDSApp.setting.port);
    }
}

/*
 * Modal dialog that edits the public fields of the shared HIDSApp.setting object by reflection,
 * using FIELDS to map each field name to a form label. The constructor builds one label and
 * text-field row per entry and fills the rows from the current settings. OK parses every text into
 * its field's type and writes the values only when all of them parse. Defaults refills the form
 * from a new SettingStructure without writing anything, and Cancel closes without writing.
 */
package hids;

import torlaLio.SettingStructure;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog pro úpravu nastavení aplikace (HIDSApp.setting). Nový port platí od příštího spuštění.
 */
public class HIDSSettingDialog extends JDialog {

    /**
     * Each first string must be the name of a public field of SettingStructure, because fill and
     * apply look it up with getField; a misspelt name becomes an IllegalStateException. The order
     * of the entries sets the order of the form rows.
     */
    private static final String[][] FIELDS = {
        {"corectionFactor", "Korekční faktor"},
        {"iterationCount", "Počet iterací učení"},
        {"initialRadius", "Počáteční poloměr"},
        {"finishRadius", "Konečný poloměr"},
        {"initialLearningRate", "Počáteční rychlost učení"},
        {"finishLearningRate", "Konečná rychlost učení"},
        {"fineTuneIterationCount", "Počet iterací doladění"},
        {"fineTuneInitialRadius", "Počáteční poloměr doladění"},
        {"fineTuneFinishRadius", "Konečný poloměr doladění"},
        {"fineTuneInitialLearningRate", "Počáteční rychlost doladění"},
        {"fineTuneFinishLearningRate", "Konečná rychlost doladění"},
        {"automaticLearningStart", "Záznamů pro spuštění učení"},
        {"pass", "Heslo klientů"},
        {"port", "Port serveru (po restartu)"},
        {"svmThreshold", "Práh SVM"}};

    /**
     * A LinkedHashMap keeps FIELDS order, so building the form, fill and apply all walk the fields
     * in the same sequence.
     */
    final Map<String, JTextField> fields = new LinkedHashMap<>();

    public HIDSSettingDialog(Frame parent) {
        super(parent, "Nastavení", true);
        // Zero rows lets the grid grow to as many rows as needed, with two columns: the label,
        // then its text field.
        JPanel form = new JPanel(new GridLayout(0, 2, 5, 5));
        form.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        for (String[] f : FIELDS) {
            JTextField field = new JTextField(15);
            fields.put(f[0], field);
            form.add(new JLabel(f[1]));
            form.add(field);
        }
        JButton ok = new JButton("OK");
        JButton defaults = new JButton("Výchozí");
        JButton cancel = new JButton("Zrušit");
        ok.addActionListener(e -> {
            if (apply()) dispose();
        });
        // Only the form changes here; HIDSApp.setting keeps its values until OK succeeds.
        defaults.addActionListener(e -> fill(new SettingStructure()));
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(defaults);
        buttons.add(cancel);
        buttons.add(ok);
        getContentPane().add(form, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        fill(HIDSApp.setting);
        pack();
        setLocationRelativeTo(parent);
    }

    /**
     * Vyplní formulář hodnotami nastavení.
     */
    private void fill(SettingStructure setting) {
        try {
            for (String name : fields.keySet()) {
                // String.valueOf renders any field type as text, so a null String field appears as
                // the text "null".
                fields.get(name).setText(String.valueOf(SettingStructure.class.getField(name).get(setting)));
            }
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Zapíše hodnoty formuláře do HIDSApp.setting. Hodnota, kterou nelze přečíst, nezmění nic.
     * @return true, pokud byly hodnoty zapsány
     */
    private boolean apply() {
        // Parsed values are gathered first and written in a second loop, so one bad entry leaves
        // every setting unchanged instead of half written.
        Map<Field, Object> values = new LinkedHashMap<>();
        try {
            for (String name : fields.keySet()) {
                Field field = SettingStructure.class.getField(name);
                String text = fields.get(name).getText().trim();
                // The text is trimmed, so " 3001 " becomes Integer 3001 for an int field, while
                // "1.5" in an int field throws NumberFormatException; fields that are neither int
                // nor double get the trimmed text.
                values.put(field, field.getType() == int.class ? Integer.valueOf(text)
                        : field.getType() == double.class ? Double.valueOf(text) : (Object) text);
            }
            for (Map.Entry<Field, Object> value : values.entrySet()) {
                // Field.set unboxes the Integer or Double into the primitive field.
                value.getKey().set(HIDSApp.setting, value.getValue());
            }
            return true;
        } catch (NumberFormatException ex) {
            // Returning false keeps the dialog open so the user can correct the value.
            JOptionPane.showMessageDialog(this, "Neplatná hodnota: " + ex.getMessage(), "Chyba", JOptionPane.ERROR_MESSAGE);
            return false;
        } catch (ReflectiveOperationException ex) {
            // A reflection failure means FIELDS and SettingStructure disagree, which is a
            // programming error, not bad input.
            throw new IllegalStateException(ex);
        }
    }
}

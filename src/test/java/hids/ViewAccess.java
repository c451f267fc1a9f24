package hids;

import javax.swing.SwingUtilities;

/**
 * Ovládá hlavní okno z testů jiných balíčků tak, jak ho ovládá uživatel: výběr klienta a záznamů a
 * položky menu Klient, všechno ve vlákně událostí.
 */
public class ViewAccess {
    private final HIDSView view;

    public ViewAccess(HIDSView view) {
        this.view = view;
    }

    /** Vybere klienta a jeho záznamy from..to (včetně). */
    public void select(String ID, int from, int to) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            view.selectedID = ID;
            view.refreshItems();
        });
        TestSupport.flush();
        SwingUtilities.invokeAndWait(() -> view.recordsList.setRowSelectionInterval(from, to));
    }

    public void mark(boolean anomaly) throws Exception {
        SwingUtilities.invokeAndWait(() -> view.mark(anomaly));
    }

    public void learnNow() throws Exception {
        SwingUtilities.invokeAndWait(() -> view.learnNow(true, true, true));
    }

    public HIDSView view() {
        return view;
    }
}

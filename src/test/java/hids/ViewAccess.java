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

    /** Vybere klienta v seznamu klientů, jako by na něj uživatel klikl. */
    public void select(String ID) throws Exception {
        SwingUtilities.invokeAndWait(view::refreshItems);
        TestSupport.flush();
        SwingUtilities.invokeAndWait(() -> {
            for (int row = 0; row < view.clientsList.getRowCount(); row++) {
                if (ID.equals(view.clientsList.GetValueAt(row, HIDSView.CLIENT_ID_COLUMN))) view.clientsList.setRowSelectionInterval(row, row);
            }
        });
        TestSupport.flush();
    }

    /** Vybere klienta a jeho záznamy from..to (včetně). */
    public void select(String ID, int from, int to) throws Exception {
        select(ID);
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

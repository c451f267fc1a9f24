/*
 * Modal dialog that asks for a client ID, prefilled with the value passed to the constructor, and
 * hands the result back to the caller. The OK and Cancel listeners both go through doClose, which
 * stores the result in returnStatus and hides the window. ShowDialog blocks inside
 * setVisible(true) until that happens, then reads returnStatus. OK yields the field text, while
 * Cancel or closing the window yields an empty string.
 */
package hids;

/**
 * Dialog pro přidání nového clienta
 */
public class HIDSAddClientDialog extends javax.swing.JDialog {

    /**
     * Starts empty, so closing through the window's title bar, which only disposes and never calls
     * doClose, reports the same result as Cancel.
     */
    private String returnStatus = ""; // status návratové hodnoty

    /** Vytvoří nový HIDSAddClient dialog. */
    public HIDSAddClientDialog(java.awt.Frame parent, String ID) {
        // The true argument makes the dialog modal, which is what lets ShowDialog wait in
        // setVisible(true) until doClose hides the window.
        super(parent, true);
        initComponents();
        // Must run after initComponents, because initComponents overwrites the field's text with
        // the resource value; calling it first would lose the passed ID.
        cID.setText(ID);
    }

    /** Metoda initComponents je volána z konstruktoru k inicializaci komponent; neboť 
    kód se generuje podle editovaného okna, nemá se modifikovat. */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        cID = new javax.swing.JTextField();
        cOK = new javax.swing.JButton();
        cCancel = new javax.swing.JButton();

        // Closing the window disposes it directly without touching returnStatus, so it keeps its
        // initial empty value.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setName("Form"); // NOI18N
        setResizable(false);

        // Texts come from this class's resource map in the HIDSApp application context, so the
        // HIDSApp instance must already exist when the dialog is built.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(hids.HIDSApp.class).getContext().getResourceMap(HIDSAddClientDialog.class);
        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N

        cID.setText(resourceMap.getString("cID.text")); // NOI18N
        cID.setName("cID"); // NOI18N

        cOK.setText(resourceMap.getString("cOK.text")); // NOI18N
        cOK.setName("cOK"); // NOI18N
        cOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cOKActionPerformed(evt);
            }
        });

        cCancel.setText(resourceMap.getString("cCancel.text")); // NOI18N
        cCancel.setName("cCancel"); // NOI18N
        cCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cCancelActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Label and text field share one row, with the field fixed at 170 pixels, and Cancel then
        // OK sit right-aligned in a row below.
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(layout.createSequentialGroup()
                        .add(cCancel)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                        .add(cOK))
                    .add(layout.createSequentialGroup()
                        .add(jLabel1)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(cID, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 170, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel1)
                    .add(cID, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(cOK)
                    .add(cCancel))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Sizes the window to its preferred layout; because resizing is off, this size is final.
        pack();
    }

    private void cCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cCancelActionPerformed
        doClose("");
    }//GEN-LAST:event_cCancelActionPerformed

    private void cOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cOKActionPerformed
        // The text is returned untrimmed, so an empty field gives the same result as Cancel.
        doClose(cID.getText());
    }//GEN-LAST:event_cOKActionPerformed

    @SuppressWarnings("unused")
    private void closeDialog(java.awt.event.WindowEvent evt) {
        ;
    }

    private void doClose(String retStatus) {
        returnStatus = retStatus;
        // Hiding the modal dialog is what releases the blocked setVisible(true) call in
        // ShowDialog.
        setVisible(false);
        dispose();
    }

    /** Vrátí status zprávy dialogu, // @return návratová stat. zpráva */
    public String getReturnStatus() {
        return returnStatus;
    }

    /**
     * For example, built with "PC1" and edited to "PC2" before OK, this returns "PC2"; with Cancel
     * it returns the empty string.
     */
    public String ShowDialog() {
        setVisible(true);
        String r = returnStatus;
        dispose();
        return r;
    }
    // Proměnné deklarované editorem - nemodifikovat//GEN-BEGIN:variables
    private javax.swing.JButton cCancel;
    private javax.swing.JTextField cID;
    private javax.swing.JButton cOK;
    private javax.swing.JLabel jLabel1;
    // Konec deklarace proměnných//GEN-END:variables
}

/*
 * Panel control that shows a color as a small swatch, the color's red, green and blue values as
 * text, and a button that opens a color chooser. The swatch panel's background is the only place
 * the color is stored. The chooser and both setColor overloads write it, and getColor reads it.
 * Each write also refreshes the label, so the text always matches the swatch after a change.
 */
package cnc.controles;

import java.awt.Color;
import java.io.Serializable;

import javax.swing.JColorChooser;

public class ColorText extends javax.swing.JPanel implements Serializable {

    /** Creates new form ColorText */
    public ColorText () {
        initComponents ();
    }

    private void initComponents() {//GEN-BEGIN:initComponents
        // <editor-fold defaultstate="collapsed" desc=" Generated Code "> 
        color = new javax.swing.JPanel ();
        jLabel1 = new javax.swing.JLabel ();
        jButton1 = new javax.swing.JButton ();
        
        setBackground (new java.awt.Color (255, 255, 255));
        setBorder (javax.swing.BorderFactory.createLineBorder (new java.awt.Color (0, 0, 0)));
        setMaximumSize (new java.awt.Dimension (175, 23));
        setMinimumSize (new java.awt.Dimension (175, 23));
        setPreferredSize (new java.awt.Dimension (175, 23));
        // Null layout, so children sit at the absolute pixel positions given by the setBounds
        // calls below, inside the fixed 175x23 size.
        setLayout (null);
        
        color.setBorder (javax.swing.BorderFactory.createLineBorder (new java.awt.Color (0, 0, 0)));
        color.setPreferredSize (new java.awt.Dimension (25, 25));
        
        javax.swing.GroupLayout colorLayout = new javax.swing.GroupLayout (color);
        color.setLayout (colorLayout);
        colorLayout.setHorizontalGroup (
            colorLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 17, Short.MAX_VALUE)
        );
        colorLayout.setVerticalGroup (
            colorLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 17, Short.MAX_VALUE)
        );
        
        add (color);
        // Swatch at 2,2 sized 19x19, label from x 40, button at x 152; 152+19=171 keeps the button
        // inside the 175-pixel width.
        color.setBounds (2, 2, 19, 19);
        
        jLabel1.setFont (new java.awt.Font ("Verdana", 0, 14));
        // Placeholder text shown until setColor or the chooser changes it; the swatch background
        // is not set to match here.
        jLabel1.setText ("[255,255,255]");
        add (jLabel1);
        jLabel1.setBounds (40, 2, 110, 19);
        
        jButton1.setFont (new java.awt.Font ("Verdana", 0, 10));
        jButton1.setText (".");
        jButton1.setPreferredSize (new java.awt.Dimension (15, 15));
        jButton1.addActionListener (new java.awt.event.ActionListener () {
            public void actionPerformed (java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed (evt);
            }
        });
        
        add (jButton1);
        jButton1.setBounds (152, 2, 19, 19);
        
        // </editor-fold>//GEN-END:initComponents
    }

    private void jButton1ActionPerformed (java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton1ActionPerformed
        // Opens a modal chooser that starts on the current swatch color.
        Color newColor = JColorChooser.showDialog (
            this,
            "Choose Text Color",
            color.getBackground ());
        // showDialog returns null when the user cancels, so the color and label then stay
        // unchanged.
        if (newColor != null) {
            color.setBackground (newColor);
            jLabel1.setText ("[" + newColor.getRed () + "," + newColor.getGreen () + "," + newColor.getBlue () + "]");
        }
    }//GEN-LAST:event_jButton1ActionPerformed
    public void setColor(Color color){
        this.color.setBackground(color);
        jLabel1.setText("[" + color.getRed () + "," + color.getGreen () + "," + color.getBlue () + "]");
    }
    /**
     * The int is read as packed RGB with red in bits 16-23 and blue in the low byte, and the top
     * alpha byte is ignored; e.g. 0x00FF8000 gives [255,128,0].
     */
    public void setColor(int color){
        Color c = new Color(color);
        this.color.setBackground(c);
        jLabel1.setText("[" + c.getRed () + "," + c.getGreen () + "," + c.getBlue () + "]");
    }
    /**
     * Returns the swatch background, which holds whatever the chooser or the last setColor stored.
     */
    public Color getColor(){
        return this.color.getBackground();
    }


    // <editor-fold defaultstate="collapsed" desc=" Generated Fields "> 
    private javax.swing.JPanel color;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JButton jButton1;
    // </editor-fold>

}

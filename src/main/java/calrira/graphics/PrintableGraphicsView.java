/*
 * Base for views that print. Every drawableModified call forwards downstream, then opens the page
 * and print dialogs and prints this view through the Printable print method that subclasses
 * implement. Subclasses compute the bounding box in updateBoundingBox, which runs on demand while
 * the dirty flag is set; the flag starts set. The page format chosen last is kept statically
 * across all instances.
 */
package calrira.graphics;

import calrira.expr.Environment;
import calrira.units.Quantity2;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

public abstract class PrintableGraphicsView extends AWTGraphicsView
          implements Printable {

    protected PageFormat pageFormat = null;
    protected Environment environment;

    private Quantity2 deviceResolution;

    protected BoundingBox boundingBox;
    /**
     * getRendererBoundingBox recomputes only while this is true, so updateBoundingBox must clear
     * it or the box is rebuilt on every call.
     */
    protected boolean boundingBoxDirty;


    // The last page format chosen, used as the default for the next
    // page dialog.
    private static PageFormat savedPageFormat = null;



    public PrintableGraphicsView(Environment env) {
        super();
        environment = env;

        boundingBox = null;
        boundingBoxDirty = true;

        // Read once at construction; later changes to the environment are not picked up.
        deviceResolution = GraphicsUtils.getPointsPerInch(environment);
    }


    public abstract int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
         throws PrinterException;

    public Quantity2 getDeviceResolution() {
        return deviceResolution;
    }


    @Override
    public BoundingBox getRendererBoundingBox() {
        if (boundingBoxDirty)
            updateBoundingBox();

        return boundingBox;
    }


    protected abstract void updateBoundingBox();


    @Override
    public void drawableModified() {
        if (downstream != null)
            downstream.drawableModified();

        showPrintDialog();
    }


    private void showPrintDialog() {
        PrinterJob pjob = PrinterJob.getPrinterJob();

        PageFormat pf;

        if (savedPageFormat == null) {
            pf = pjob.defaultPage();
        } else {
            pf = savedPageFormat;
        }

        // Cancelling the page dialog does not stop printing, and whatever format pageDialog
        // returns is saved for the next dialog.
        PageFormat p = pjob.pageDialog(pf);
        savedPageFormat = p;

        pjob.setPrintable(this, p);

        // A false result means the user cancelled the print dialog, so nothing is printed.
        if (!pjob.printDialog())
            return;

        try {
            pjob.print();
        }
        catch (PrinterException e) {
            // Printer failures are printed to standard output rather than passed on.
            System.out.println(e);
        }

    }

    @Override
    public void rendererResized() {
        if (upstream != null)
            upstream.rendererResized();
    }



}

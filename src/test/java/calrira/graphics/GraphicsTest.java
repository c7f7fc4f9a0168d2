/*
 * Runs Calrira graphics and image scripts and checks what they produce: SVG text, PNG pixels, a
 * painted window, a printed PDF and the exact output text. Most scripts go through
 * CalriraRun.runWith with the headless property, which returns everything the run printed. Window
 * and printing scripts are parsed directly by a Calrira instance, so they need a display. Files go
 * into fresh temporary directories from tempDir, and each test builds its own graphics, so no
 * state is shared between tests.
 */
package calrira.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import calrira.CalriraRun;
import calrira.parser.Calrira;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import javax.imageio.ImageIO;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.AbstractButton;
import javax.swing.JFrame;
import org.junit.Test;

/**
 * Graphics lists written to SVG and PNG and shown in a window; images read, changed and written.
 */
public class GraphicsTest
{
    /** A line, a red filled rectangle and ellipse, a polygon and text on a 0..4 square. */
    private static final String DRAWING =
        "g = new graphics\n g.line[0,0,1,1]\n g.color[1,0,0]\n g.fillRectSize[1,1,2,2]\n"
        + " g.fillEllipseSize[3,3,1,1]\n p = new polygon\n p.addPoint[0,0]\n p.addPoint[1,0]\n"
        + " p.addPoint[0,1]\n g.add[p]\n g.text[\"hi\",1,1]\n";

    /** Files are written as on a machine with no display. */
    private static final String[] HEADLESS = { "-Djava.awt.headless=true" };

    private static File tempDir() throws Exception
    {
        // Each call makes a new, uniquely named directory, so tests never see each other's files.
        File d = Files.createTempDirectory("gfx").toFile();
        d.deleteOnExit();
        return d;
    }

    @Test
    public void writesSvgWithOneScale() throws Exception
    {
        // Sizes in inches: lines, rectangles, ellipses and text are written in "in" and polygons
        // in viewBox units of 1/96 inch, so (1,1) is 1.05in and 100.8.
        File svg = new File(tempDir(), "g.svg");
        // The whole run prints only a newline, so write[] itself shows nothing. The 0..4 drawing
        // is mapped at 0.95in per unit plus a 0.1in margin: x=1 gives 0.1 + 0.95 = 1.05in, and a
        // size of 2 gives 1.9in.
        assertEquals("\n", CalriraRun.runWith(HEADLESS, null, "-e", DRAWING + "g.write[\"" + svg + "\", 4 inch, 4 inch]"));
        String s = new String(Files.readAllBytes(svg.toPath()), "UTF-8");
        // The viewBox is the page in 1/96 inch units: 4in × 96 = 384.
        assertTrue(s, s.contains("<svg width=\"4.0in\" height=\"4.0in\" viewBox=\"0 0 384.0 384.0\""));
        assertTrue(s, s.contains("<line x1=\"0.1in\" y1=\"0.1in\" x2=\"1.05in\" y2=\"1.05in\" fill=\"none\" stroke=\"#000000\" />"));
        assertTrue(s, s.contains("<rect x=\"1.05in\" y=\"1.05in\" width=\"1.9in\" height=\"1.9in\" fill=\"#ff0000\" stroke=\"none\" />"));
        // fillEllipseSize takes a corner and a size, so the centre is 3 + 1/2 = 3.5 units: 0.1 +
        // 0.95 × 3.5 = 3.425in, and the radius is 0.95 × 0.5 = 0.475in.
        assertTrue(s, s.contains("<ellipse cx=\"3.425in\" cy=\"3.425in\" rx=\"0.475in\" ry=\"0.475in\" fill=\"#ff0000\""));
        // The polygon is added after color[1,0,0], so it is stroked red. Its points are the inch
        // values times 96: 0.1in is 9.6 and 1.05in is 100.8.
        assertTrue(s, s.contains("<polygon fill=\"none\" stroke=\"#ff0000\"\n    points=\"9.6,9.6 100.8,9.6 9.6,100.8 \" />"));
        assertTrue(s, s.contains("<text x=\"1.05in\" y=\"1.05in\" text-anchor=\"middle\""));
        assertTrue(s, s.contains("fill=\"#ff0000\" stroke=\"none\">hi</text>"));
    }

    @Test
    public void writesPng() throws Exception
    {
        File png = new File(tempDir(), "g.png");
        // A plain number for the size means pixels, so the PNG is 100 × 100.
        assertEquals("\n", CalriraRun.runWith(HEADLESS, null, "-e", DRAWING + "g.write[\"" + png + "\", 100, 100]"));
        BufferedImage img = ImageIO.read(png);
        assertEquals(100, img.getWidth());
        // The rectangle's middle (2,2) is the image's middle; the top right corner is background.
        assertEquals(0xffff0000, img.getRGB(50, 50));
        // getRGB gives ARGB, so 0xffff0000 is opaque red and 0xffffffff is opaque white.
        assertEquals(0xffffffff, img.getRGB(99, 0));
    }

    @Test
    public void showOpensWindow() throws Exception
    {
        // Parsed without the headless property, so show[] opens a real window and the test needs a
        // display.
        new Calrira().parseString("g = new graphics\n g.color[0,0,1]\n g.fillRectSize[0,0,1,1]\n g.show[]");
        JFrame frame = null;
        // The window is found by its title among all frames that are showing. If more than one
        // matches, the last one wins.
        for (Frame f : Frame.getFrames())
            if (f.isShowing() && f.getTitle().equals("Calrira graphics"))
                frame = (JFrame) f;
        assertNotNull(frame);
        try {
            final JFrame shown = frame;
            final BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
            // Painting is done on the event dispatch thread and into an offscreen image, so the
            // pixels can be read back without a screen capture.
            EventQueue.invokeAndWait(new Runnable() {
                public void run() {
                    shown.getContentPane().paint(img.getGraphics());
                }
            });
            int w = frame.getContentPane().getWidth(), h = frame.getContentPane().getHeight();
            // The square fills the middle of the window, scaled to fit.
            assertEquals(0x0000ff, img.getRGB(w / 2, h / 2) & 0xffffff);
        } finally {
            // Disposed in finally so the window is closed even when an assertion fails.
            frame.dispose();
        }
    }

    @Test
    public void readsChangesAndWritesImage() throws Exception
    {
        File dir = tempDir();
        File in = new File(dir, "in.png"), out = new File(dir, "out.png");
        BufferedImage src = new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB);
        src.setRGB(1, 1, 0xff336699);
        ImageIO.write(src, "png", in);
        assertEquals("-Graphics Expression: use its .show[] method to display when finished.-\n"
                     + "[3, 2]\n[51, 102, 153, 255]\n[1/5 (exactly 0.2), 2/5 (exactly 0.4), 3/5 (exactly 0.6), 1]\n\n[255, 0, 0, 255]\n\n",
            CalriraRun.runWith(HEADLESS, null, "-e", "im = new image[\"" + in + "\"]", "-e", "im.getSize[]",
                "-e", "im.getPixelInt[1,1]", "-e", "im.getPixel[1,1]",
                "-e", "im.setPixelInt[2,0,255,0,0]", "-e", "im.getPixelInt[2,0]",
                "-e", "im.write[\"" + out + "\"]"));
        BufferedImage back = ImageIO.read(out);
        assertEquals(0xffff0000, back.getRGB(2, 0));
        assertEquals(0xff336699, back.getRGB(1, 1));
    }

    /** Presses the button labelled with one of the names, in c or below it. */
    private static boolean press(Container c, List<String> names)
    {
        for (Component k : c.getComponents()) {
            if (k instanceof AbstractButton && names.contains(((AbstractButton) k).getText())) {
                final AbstractButton b = (AbstractButton) k;
                EventQueue.invokeLater(new Runnable() { public void run() { b.doClick(); } });
                return true;
            }
            if (k instanceof Container && press((Container) k, names))
                return true;
        }
        return false;
    }

    @Test(timeout = 60000)
    public void printTiledPrintsTwoPages() throws Exception
    {
        // Needs the CUPS PDF queue "PDF" as the default printer; it writes to ~/PDF.
        PrintService ps = PrintServiceLookup.lookupDefaultPrintService();
        // assumeTrue skips the test rather than failing it when no such printer is the default.
        assumeTrue(ps != null && ps.getName().equals("PDF"));
        final File dir = new File(System.getProperty("user.home"), "PDF");
        // Files already in the folder are remembered, so only a PDF written by this run is
        // counted.
        final List<String> before = Arrays.asList(dir.exists() ? dir.list() : new String[0]);
        // The page dialog and then the print dialog open; a second thread presses OK and Print.
        Thread clicker = new Thread() {
            public void run() {
                // Up to 600 rounds of at least 100 ms is about the 60 s timeout. After a press it
                // waits another 500 ms so the next dialog can open before the windows are scanned
                // again.
                for (int n = 0; n < 600 && !isInterrupted(); n++) {
                    for (Window w : Window.getWindows())
                        if (w instanceof Dialog && w.isShowing() && press(w, Arrays.asList("OK", "Print")))
                            try { Thread.sleep(500); } catch (InterruptedException e) { return; }
                    try { Thread.sleep(100); } catch (InterruptedException e) { return; }
                }
            }
        };
        clicker.start();
        try {
            // printTiled blocks while its page and print dialogs are open; the clicker thread
            // closes them. The finally interrupt stops the clicker even if printing throws.
            new Calrira().parseString("g = new graphics\n g.fillRectSize[0,0,1,1]\n g.printTiled[2,1]");
        } finally {
            clicker.interrupt();
        }
        // The square spans two pages across.
        for (int n = 0; n < 300; n++) {
            for (String f : dir.exists() ? dir.list() : new String[0])
                if (!before.contains(f) && f.endsWith(".pdf")) {
                    String pdf = new String(Files.readAllBytes(new File(dir, f).toPath()), "ISO-8859-1");
                    if (pdf.trim().endsWith("%%EOF")) {
                        // "[^s]" leaves out "/Type /Pages". Splitting with limit -1 keeps empty
                        // trailing pieces, so the number of pieces minus one is the number of page
                        // objects.
                        assertEquals(2, pdf.split("/Type\\s*/Page[^s]", -1).length - 1);
                        return;
                    }
                }
            Thread.sleep(100);
        }
        throw new AssertionError("no PDF written in " + dir);
    }

    /** "-" writes to standard output and leaves it open; an unknown image
     *  format is reported; rules walk into a stroke change. */
    @Test
    public void standardOutputUnknownFormatAndRules() throws Exception
    {
        // Two writes to "-" and then 2+3. If the first write closed standard output, the second
        // SVG and the 5 would be lost.
        String out = CalriraRun.runWith(HEADLESS, null,
            "-e", "g = new graphics\n g.line[0,0,1,1]\n g.writeFormat[\"-\", \"svg\", 1 inch, 1 inch]",
            "-e", "g.writeFormat[\"-\", \"svg\", 1 inch, 1 inch]", "-e", "2+3");
        // Splitting on </svg> with limit -1 gives three pieces for two complete documents.
        assertEquals(out, 3, out.split("</svg>", -1).length);
        assertTrue(out, out.endsWith("\n5\n"));
        File f = new File(tempDir(), "g.dat");
        // The unknown format comes back as printed text, not as an exception.
        assertEquals("ImageRenderer: No image writer for format xyz.\n\n",
            CalriraRun.runWith(HEADLESS, null, "-e", DRAWING + "g.writeFormat[\"" + f + "\", \"xyz\", 100, 100]"));
        Calrira c = new Calrira();
        // The rule defined here is applied to a graphics list that holds a stroke change. The
        // transform must still return the graphics expression rather than fail.
        c.parseString("transformations t { foo[_x] <-> 1 }");
        c.parseString("g = new graphics\n g.stroke[2]\n g.line[0,0,1,1]");
        assertEquals("-Graphics Expression: use its .show[] method to display when finished.-",
            c.parseString("transform[g, \"t\"]"));
    }
}

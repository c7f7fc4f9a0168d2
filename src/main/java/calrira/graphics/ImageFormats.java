package calrira.graphics;

import calrira.expr.Environment;
import calrira.expr.ParseException;

import java.io.File;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * A Factory class for creating an appropriate GraphicsRenderer from a
 * file type or filename extension.
 *
 */
public class ImageFormats {

  private static Hashtable formats = null;
  private static boolean initialized = false;

  /**
   * Put the list of formats in a hashtable.
   */
  private synchronized static void registerFormats() {
    // Calls after the first return at once and leave the table unchanged.
    if (initialized) return;

    formats = new Hashtable();

    SvgFormat s = new SvgFormat();
    // Lookup is case-sensitive, so both spellings map to the same builder; a mixed case such as
    // "Svg" finds nothing.
    formats.put("svg", s);
    formats.put("SVG", s);

    initialized = true;
  }


  /**
   * Return a GraphicsRenderer for the specified output, or null if its
   * format is not known.
   *
   * @param env the environment
   * @param label a string to be used as the label
   * @param arg the output, expected to be a LabeledValue containing a File
   *            or an OutputStream.
   * @param ctx the graphics context
   * @return a GraphicsRenderer for a file of this type
   */
  public static GraphicsRenderer write( Environment env, String label, Object arg,
                                                        GraphicsContext ctx )
                                                            throws ParseException {

    if (!initialized) {
      registerFormats();
    }

    if (arg instanceof LabeledValue) {
      LabeledValue value = (LabeledValue) arg;

      if (value.value instanceof File) {
        File f = (File) value.value;
        // An explicit label takes precedence over the filename extension.
        String filetype = value.label;

        // Try to get filetype from filename if it wasn't specified.
        if (filetype == null) {
          filetype = getExtension(f);
        }

        if (filetype != null) {
          ExpressionBuilder builder = (ExpressionBuilder) formats.get(filetype);

          if (builder != null) {
            return builder.build(env, label, (Object) arg, ctx);
          }
        }
      } else if (value.value instanceof OutputStream) {
        // Streams need an explicit file type.
        if (value.label != null) {
          // Streams have no filename, so without a label they yield null.
          ExpressionBuilder builder = (ExpressionBuilder) formats.get(value.label);

          if (builder != null) {
            return builder.build(env, label, (Object) arg, ctx);
          }
        }
      }
    }

    // Null is returned for any argument that is not a LabeledValue holding a File or OutputStream,
    // or whose type has no builder.
    return null;
  }


  /**
   * Get the file extension from a File object.  Prints a warning if the
   * filename has no extension.
   *
   * @param file the file which we are opening
   * @return the extension (substring after the final dot to the end),
   *         or null if there is no such dot.
   */
  private static String getExtension(File file) {
    String name = file.getName();
    int dot = name.lastIndexOf('.');

    if (dot == -1) {
      System.err.println("Warning:  No extension specified on image file '" + name +
                         "'.  Image file will probably not render correctly.");
      return null;
    }

    // "chart.svg" gives "svg" and "a.tar.SVG" gives "SVG". A trailing dot gives an empty string,
    // which matches no format.
    return name.substring(dot+1);
  }



  /**
   * Return an SVGRenderer.
   */
  private static class SvgFormat implements ExpressionBuilder {
    public GraphicsRenderer build( Environment env, String label, Object o,
                      GraphicsContext ctx )
                          throws ParseException {
      // The cast holds because write passes only a LabeledValue it has already checked.
      return new SVGRenderer( env, (LabeledValue) o );
    }
  }
}

/*
 * Answers object-creation requests by name and argument count, returning a fresh graphics list,
 * polygon, polyline or image. Returning null hands the request on to other providers. An image is
 * located by trying its argument as a URL first and a file name second, then read through the
 * environment's image loader.
 */
package calrira.graphics;

import calrira.expr.ArgumentException;
import calrira.expr.ArrayExpression2;
import calrira.expr.BooleanExpression;
import calrira.expr.StringExpression;
import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.ExpressionException;
import calrira.io.IoEvaluationException;
import calrira.runtime.FunctionProvider;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Builds the graphics objects for <code>new NAME[args]</code>:
 * <ul>
 *  <li> <code>new graphics</code>: an empty graphics list;
 *  <li> <code>new polygon</code> or <code>new polygon[filled]</code>: an empty closed polygon,
 *       outlined unless filled is true;
 *  <li> <code>new polyline</code>: an empty open polyline;
 *  <li> <code>new image[location]</code>: the image read from a URL or a file name.
 * </ul>
 * Any other name or number of arguments gives null, so the next provider is tried.
 */
public class GraphicsObjectSource implements FunctionProvider {
   /**
    * The source is stateless, so one shared instance serves all calls.
    */
   public static final GraphicsObjectSource INSTANCE = new GraphicsObjectSource();

   private GraphicsObjectSource() {
   }

   public String getName() {
      return "GraphicsObjectSource";
   }

   public Expression invoke(String name, ArrayExpression2 args, Environment env)
      throws ExpressionException {
      // A missing argument list counts as no arguments.
      int count = (args == null) ? 0 : args.getArgCount();

      // Every check requires the exact count; for example, new graphics[1] matches nothing here
      // and yields null.
      if (name.equals("graphics") && count == 0)
         return new GraphicsExpressionList();

      if (name.equals("polygon")) {
         // PolyShapeExpression takes filled first and closed second, so a polygon is closed and
         // the polyline below is open.
         if (count == 0)
            return new PolyShapeExpression(false, true);

         if (count == 1) {
            Expression filled = args.getArg(0);
            if (filled instanceof BooleanExpression)
               return new PolyShapeExpression(((BooleanExpression) filled).isTrue(), true);

            // A wrong argument type is an error rather than null, because the name and count did
            // match. Example: new polygon[1] throws, while new polygon[1, 2] falls through to
            // null.
            throw new ArgumentException("new polygon[filled]:  Argument must be true or false.", filled);
         }
      }

      if (name.equals("polyline") && count == 0)
         return new PolyShapeExpression(false, false);

      if (name.equals("image") && count == 1)
         return loadImage(args.getArg(0), env);

      return null;
   }

   /**
    * Reads the image named by a string: a URL, or else a file name.  The read permission is
    * checked by the image loader.
    */
   private static Expression loadImage(Expression location, Environment env)
      throws ExpressionException {
      if (!(location instanceof StringExpression))
         throw new ArgumentException("new image[location]:  Argument should be a URL or a filename.", location);

      String spec = ((StringExpression) location).getValue();

      try {
         URL url;
         try {
            // A string with a scheme such as http: or file: parses here; a plain path like
            // images/a.png has no scheme and raises MalformedURLException.
            url = new URL(spec);
         } catch (MalformedURLException notUrl) {
            // Not a URL, so it names a file.
            url = GraphicsUtils.resolveImageFile(new File(spec)).toURI().toURL();
         }

         PixelImage image = env.getImageLoader().load(url, env);
         // A null from the loader is reported as a failure to read rather than being returned.
         if (image == null)
            throw new IoEvaluationException("new image:  Could not read an image from '" + spec + "'.", location);

         return new ImageExpression(image);
      } catch (IOException e) {
         // Covers read failures and also a file path that cannot become a URL, since
         // MalformedURLException is an IOException.
         throw new IoEvaluationException("new image:  IO Exception:\n  " + e.getMessage(), location);
      }
   }
}

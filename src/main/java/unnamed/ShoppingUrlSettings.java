/*
 * save writes an empty property bag; load reads a bag and copies net.sh.url, when present, into
 * the user points registry as packages.online.shopping.url, rethrowing an InstantiationException
 * as an IOException.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ShoppingUrlSettings {
   public static void save(final DataOutputStream os) throws IOException {
      final PropertyBag map = new PropertyBag();

      map.save(os);
   }

   public static void load(final DataInputStream is) throws IOException {
      try {
         final PropertyBag map = PropertyBag.load((InputStream) is);

         final SettingsStore registry = AppController.getInstance().getSession().getUserPointsRegistry();
         
         if (map.containsKey("net.sh.url")) {
            registry.setString("packages.online.shopping.url", map.getString("net.sh.url"));
         }
      } catch (InstantiationException e) {
         throw new IOException(e.toString());
      }
   }
}

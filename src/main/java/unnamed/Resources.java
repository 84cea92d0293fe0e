/*
 * Loads resources from the jar. read copies a resource stream into a byte array, which loadBytes,
 * loadImage and the text table all use. getText builds an id-to-string table from /r/text on first
 * use. format fills placeholders into such a text. The table stays cached in a static field until
 * releaseCache.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import javax.microedition.lcdui.Image;

/**
 * Texts, images and sounds by id. Each image or sound is the jar file /r/ followed by the id in
 * decimal (for example /r/-2147483630). The texts are the UTF-8 lines "id=text" of /r/text.
 */
final class Resources {
   /**
    * Null until the first getText, and again after releaseCache.
    */
   private static Hashtable texts;

   /**
    * Returns the file's bytes, or null when it is missing.
    */
   static byte[] loadBytes(int id) {
      return read("/r/" + id);
   }

   private static byte[] read(String path) {
      InputStream in = Resources.class.getResourceAsStream(path);
      if(in == null) {
         return null;
      }

      try {
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         byte[] buffer = new byte[1024];
         int n;
         while((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
         }

         in.close();
         return out.toByteArray();
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * Returns null when the image is missing.
    */
   static Image loadImage(int id) {
      byte[] data = loadBytes(id);
      return data == null ? null : Image.createImage(data, 0, data.length);
   }

   /**
    * A missing text gives "#" and its id.
    */
   static String getText(int id) {
      Hashtable table = texts;
      if(table == null) {
         table = new Hashtable();
         try {
            // If /r/text is missing, read gives null and the String constructor throws. That is
            // caught below and leaves an empty table, so every text becomes "#" plus its id.
            String all = new String(read("/r/text"), "UTF-8");
            int start = 0;
            while(start < all.length()) {
               int end = all.indexOf('\n', start);
               if(end < 0) {
                  end = all.length();
               }

               String line = all.substring(start, end);
               int split = line.indexOf('=');
               // Lines without '=', or with '=' first, are skipped. A non-numeric id throws, which
               // ends the parse there but keeps the lines already read. A '\r' before the newline
               // stays in the text.
               if(split > 0) {
                  table.put(new Integer(Integer.parseInt(line.substring(0, split))), line.substring(split + 1));
               }

               start = end + 1;
            }
         } catch (Exception e) {
            ;
         }
         // The table is cached even when it is empty or partial, so the file is not read again
         // until releaseCache.
         texts = table;
      }

      String text = (String)table.get(new Integer(id));
      return text == null ? "#" + id : text;
   }

   /**
    * Puts args[i] in place of each {i} of the text.
    */
   static String format(int id, String[] args) {
      String text = getText(id);
      for(int i = 0; args != null && i < args.length; ++i) {
         String mark = "{" + i + "}";
         int at = 0;
         while((at = text.indexOf(mark, at)) >= 0) {
            text = text.substring(0, at) + args[i] + text.substring(at + mark.length());
            // The search resumes after the inserted argument, so a "{0}" inside an argument is not
            // replaced again. "{0}{0}" with "x" gives "xx".
            at += args[i].length();
         }
      }

      return text;
   }

   /**
    * Drops the texts; they are read again when next asked for.
    */
   static void releaseCache() {
      texts = null;
   }
}

/*
 * Wraps one MMAPI Player at a time. play closes the current player and, when enabled, builds a new
 * WAV player from the resource bytes. stop and setEnabled(false) close it as well.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays one sound at a time, a WAV file by id. Media errors (say, no audio device) are ignored.
 */
final class Sound {
   private Player player;
   private boolean enabled = true;

   /**
    * Starts the sound, stopping the one before; loops -1 repeats it until stop.
    */
   void play(int id, int loops) {
      stop();
      if(this.enabled) {
         try {
            // A missing id gives null bytes, and ByteArrayInputStream then throws. That is caught,
            // so nothing plays.
            this.player = Manager.createPlayer(new ByteArrayInputStream(Resources.loadBytes(id)), "audio/x-wav");
            this.player.setLoopCount(loops);
            this.player.start();
         } catch (Exception e) {
            ;
         }
      }
   }

   /**
    * Shares the single player, so an effect cuts off any sound that is playing.
    */
   void playEffect(int id, int loops) {
      play(id, loops);
   }

   void stop() {
      if(this.player != null) {
         try {
            this.player.close();
         } catch (Exception e) {
            ;
         }

         // Cleared even when close fails, so the next play starts clean.
         this.player = null;
      }
   }

   /**
    * false stops the sound and keeps all silent until true.
    */
   void setEnabled(boolean enabled) {
      this.enabled = enabled;
      if(!enabled) {
         stop();
      }
   }
}

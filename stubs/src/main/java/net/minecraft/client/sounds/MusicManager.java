// Stand-in of Minecraft 1.21.1's MusicManager: vanilla music is playing or not.
package net.minecraft.client.sounds;

public class MusicManager {
    private boolean playing;

    public void startPlaying() {
        playing = true;
        System.out.println("[music] vanilla music playing");
    }

    public void stopPlaying() {
        if (playing) {
            playing = false;
            System.out.println("[music] vanilla music stopped");
        }
    }
}

package cold.game;

public class UpdateThread extends Thread {
    final LoadingScreen game;

    public UpdateThread(LoadingScreen loadingScreen) {
        this.game = loadingScreen;
    }

    @Override
    public void run() {
        this.game.prepare();
        // Set only after prepare returns, so true means preparation finished.
        this.game.readyToAdvance = true;
    }
}

package cold.game;

public class UpdateThread extends Thread {
    final LoadingScreen game;

    public UpdateThread(LoadingScreen loadingScreen) {
        this.game = loadingScreen;
    }

    @Override
    public void run() {
        this.game.loadInterfaceAssets();
        // Set only after loadInterfaceAssets returns, so true means the interface images are loaded.
        this.game.readyToAdvance = true;
    }
}

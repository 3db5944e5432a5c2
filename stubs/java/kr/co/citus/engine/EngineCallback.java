/* Stand-in for the native map and route engine's callback interface (kr.co.citus.engine.EngineCallback), which
   can't be had: the calls the engine makes back into the app (EngineService implements it). */
package kr.co.citus.engine;

public interface EngineCallback {
    void onAudioPlay(String nSndFile);

    void onAudioPlayByteArray(byte[] bytes);

    void onAudioTextPlay(String audioText);

    void onRequestMultiRouteWebResult();

    void onMessageCallback(int message);

    boolean onRouteSearchFinished();
}

package com.alsator.webclient;

/**
 * Receives the course of a WebClient's request, on the main thread.
 */
public interface IWebClientListener {
    void onWebClientStarted(WebClient webClient);

    void onWebClientProgressChanged(WebClient webClient, Integer progress);

    /**
     * @param result The response body, or null when the request failed
     */
    void onWebClientCompleted(WebClient webClient, String result);
}

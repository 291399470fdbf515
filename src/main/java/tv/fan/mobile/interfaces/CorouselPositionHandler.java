/*
 * Contract to save an int position and read it back through getCorouselPosition.
 */
package tv.fan.mobile.interfaces;

public interface CorouselPositionHandler {

    void saveCorouselPosition(int corouselPosition);
    int getCorouselPosition();
}

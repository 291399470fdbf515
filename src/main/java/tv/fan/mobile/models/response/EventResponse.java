package tv.fan.mobile.models.response;

/**
 * This class represents the response sent from the server when an event is tracked
 *
 */
public class EventResponse
{
  public String status;
}

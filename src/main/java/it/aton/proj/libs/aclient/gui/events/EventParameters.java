package it.aton.proj.libs.aclient.gui.events;

/**
 * Contains all the informations released when an Event is called;
 * for now it contains an identifier of the main attributes of each Event.
 * 
 *
 */
public class EventParameters
{
	private String adderMethod;
	private Class<?> eventParamType;
	private Class<?> listenerType;
	/**
	 * The Events subclass that implements listenerType, not the AWT or Swing event class.
	 */
	private Class<?> eventType;

	/**
	 * Protected, so only this package and subclasses build descriptors; each Events subclass keeps
	 * one as PARAMS.
	 */
	protected EventParameters(String adderMethod, Class<?> eventParamType,
			Class<?> listenerType, Class<?> eventType)
	{
		this.adderMethod = adderMethod;
		this.eventParamType = eventParamType;
		this.listenerType = listenerType;
		this.eventType = eventType;
	}

	public String getAdderMethod()
	{
		return adderMethod;
	}

	public Class<?> getEventParamType()
	{
		return eventParamType;
	}

	public Class<?> getListenerType()
	{
		return listenerType;
	}

	public Class<?> getEventType()
	{
		return eventType;
	}
}

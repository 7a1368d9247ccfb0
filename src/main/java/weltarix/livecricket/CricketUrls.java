/*
 * Holds one shared constant, a players address ending in an empty country parameter.
 */
package weltarix.livecricket;

public class CricketUrls
{

    public static final String playersUrl="https://live.crickone.com/players/?country=";

}

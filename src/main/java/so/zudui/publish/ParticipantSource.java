/*
 * Supplies the two participant-source labels as one shared static array.
 */
package so.zudui.publish;

public class ParticipantSource {
	
	private static String[] participantFrom = new String[]{"我的好友","附近的人"};
	
	public static String[] getParticipantFrom(){
		return participantFrom;
	}
	
}

/*
 * Saves and restores game progress held in static fields of the screen classes and TheRoad, under
 * the record store name given to the constructor. readData must read in exactly the order
 * writeData writes, six ints and then two booleans, because the stream carries no field names. Any
 * new field has to be added at the same position in both methods.
 */
package midlet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import unnamed.ShopScreen;
import unnamed.RecordStoreData;
import unnamed.MainMenuScreen;
import unnamed.RockPaperScissorsScreen;
import unnamed.MainMenuScreen2;

public final class GameSaveStore extends RecordStoreData {
	public GameSaveStore(String appName) {
		super(appName);
	}

	public final void readData(DataInputStream in) throws IOException {
		MainMenuScreen.currentLevel = in.readInt();
		MainMenuScreen.stage = in.readInt();
		MainMenuScreen.score = in.readInt();
		MainMenuScreen2.purchaseCount = in.readInt();
		RockPaperScissorsScreen.roundsPlayed = in.readInt();
		ShopScreen.purchaseCount = in.readInt();
		TheRoad.debugMode = in.readBoolean();
		MainMenuScreen2.purchased = in.readBoolean();
	}

	public final void writeData(DataOutputStream out) throws IOException {
		out.writeInt(MainMenuScreen.currentLevel);
		out.writeInt(MainMenuScreen.stage);
		out.writeInt(MainMenuScreen.score);
		out.writeInt(MainMenuScreen2.purchaseCount);
		out.writeInt(RockPaperScissorsScreen.roundsPlayed);
		out.writeInt(ShopScreen.purchaseCount);
		out.writeBoolean(TheRoad.debugMode);
		out.writeBoolean(MainMenuScreen2.purchased);
	}
}

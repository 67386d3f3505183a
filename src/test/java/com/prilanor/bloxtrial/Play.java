package com.prilanor.bloxtrial;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start: runs BloxTrial on an 854x480 landscape screen through the script of taps named by
 * -Dtaps=FILE and prints what the screen holds after each step. Steps, one a line: tap X Y,
 * wait S, press new, press continue, leave, open; blank lines and lines from # are passed over.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
public class Play {
	@Test
	public void play() throws Exception {
		Host host = new Host().open();
		System.out.println("start: " + screen(host));
		for (String line : Files.readAllLines(Paths.get(System.getProperty("taps")))) {
			String[] step = line.trim().split("\\s+");
			switch (step[0]) {
				case "tap":
					host.tap(Integer.parseInt(step[1]), Integer.parseInt(step[2]));
					break;
				case "wait":
					host.frames(Float.parseFloat(step[1]));
					break;
				case "press":
					host.press(step[1].equals("new") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
					break;
				case "leave":
					host.leave();
					System.out.println(line.trim() + ": the app is closed");
					continue;
				case "open":
					host.open();
					break;
				default:
					continue;
			}
			System.out.println(line.trim() + ": " + screen(host));
		}
	}

	static String screen(Host host) {
		BloxTrial game = host.activity;
		String screen = BloxTrial.EGMODE.values()[game.getGameMode()].name() + ", best " + BloxTrial.highscore
				+ ", last " + BloxTrial.lastHighscore + ", sound " + (BloxTrial.noSound ? "off" : "on");
		if (game.getGameMode() == BloxTrial.EGMODE.GMODE_GAME.ordinal())
			screen += "; score " + BloxTrial.gameLoop.score + ", level " + CGameLoop.level + ", blocks " + BloxTrial.gameLoop.blocksCount;
		if (game.NewContinueGamebox.isShowing())
			screen += "; dialog: New game / Continue";
		Intent started = shadowOf(game).getNextStartedActivity();
		if (started != null)
			screen += "; started " + started.getAction() + " " + started.getData();
		return screen;
	}
}

package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Live rooms (table "liveRooms", rows shaped as MpLiveRoom; status "1" live, "0" ended).
 */
public class LiveServices implements StandInServer.Module {

    @Override
    public void register(StandInServer s) {
        // rooms by status ("1", the rooms now live, when none is given), with the name of the room's user
        s.service("com.dorlaria.plugin.huajiao.live.queryLiveRooms.biz.ext", body -> {
            String status = body.has("status") ? body.get("status").getAsString() : "1";
            JsonArray lives = new JsonArray();
            for (JsonElement e : s.table("liveRooms")) {
                JsonObject room = e.getAsJsonObject();
                if (room.has("status") && status.equals(room.get("status").getAsString())) {
                    JsonObject v = room.deepCopy();
                    JsonObject user = s.find("users", "userId", room.get("roomUserId").getAsLong());
                    if (user != null) {
                        v.add("roomUserName", user.get("userName"));
                    }
                    lives.add(v);
                }
            }
            JsonObject reply = StandInServer.ok();
            reply.add("lives", lives);
            return reply;
        });
        // saves a room by its roomId: a new one is added, a known one replaced
        s.service("com.dorlaria.plugin.huajiao.live.saveLiveRoom.biz.ext", body -> {
            if (!body.has("userId") || s.find("users", "userId", body.get("userId").getAsLong()) == null) {
                return StandInServer.fail("unknown user");
            }
            if (!body.has("live") || !body.getAsJsonObject("live").has("roomId")) {
                return StandInServer.fail("no room");
            }
            JsonObject live = body.getAsJsonObject("live");
            JsonObject old = s.find("liveRooms", "roomId", live.get("roomId").getAsString());
            if (old != null) {
                s.table("liveRooms").remove(old);
            }
            s.table("liveRooms").add(live);
            return StandInServer.ok();
        });
    }
}

// Part of the stand-in of the game's server (see StandInServer): one handler per path the app calls.
package standin;

import standin.Model.Bid;
import standin.Model.Club;
import standin.Model.Community;
import standin.Model.Entry;
import standin.Model.Lineup;
import standin.Model.Member;
import standin.Model.Message;
import standin.Model.Player;
import standin.Model.Sale;
import standin.Model.User;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Answers the app's calls: one method per path, each computing its reply from the game's state
 * under the game's lock. Every reply is a status string and its data; a refusal is status "Error"
 * with data ["message"].
 */
final class Routes {

    record Reply(String status, JsonElement data) {
    }

    /** Thrown by a handler to answer "Error" with this message. */
    static final class Refused extends RuntimeException {
        Refused(String message) {
            super(message);
        }
    }

    private static final DateTimeFormatter MATCH_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final LocalDateTime FIRST_MATCHDAY = LocalDateTime.of(2026, 8, 15, 18, 30);
    private static final int MATCHDAYS = 38;
    private static final int PAGE_SIZE = 10;

    private final Game game;
    private final String baseUrl;
    private final Random random = new Random();

    Routes(Game game, String baseUrl) {
        this.game = game;
        this.baseUrl = baseUrl;
    }

    /** path is the request path ("/comunidad/news/1/2"), token the "token" header (or null). */
    Reply handle(String path, String token, String body) {
        String[] segments = path.replaceAll("^/+|/+$", "").split("/");
        String route = pattern(segments);
        synchronized (game) {
            try {
                JsonObject in = parseBody(body);
                if (route.equals("usuarios/login")) {
                    return login(in);
                }
                User me = game.userByToken(token);
                if (me == null) {
                    throw new Refused("Usuario no identificado");
                }
                return route(route, segments, in, me);
            } catch (Refused e) {
                return error(e.getMessage());
            }
        }
    }

    // The first two segments name the call, the others are its arguments:
    // "comunidad/news/1/2" gives the route "comunidad/news/" followed by "*/*".
    private static String pattern(String[] segments) {
        StringBuilder route = new StringBuilder();
        for (int i = 0; i < segments.length; i++) {
            route.append(i == 0 ? "" : "/").append(i < 2 ? segments[i] : "*");
        }
        return route.toString();
    }

    private Reply route(String route, String[] s, JsonObject in, User me) {
        return switch (route) {
            case "home/listcomunities" -> listCommunities(me);
            case "comunidad/create" -> createCommunity(me, in);
            case "comunidad/joinpublic/*" -> joinPublic(me, s[2]);
            case "comunidad/joinprivate" -> joinPrivate(me, in);
            case "comunidad/search" -> search(me, in);
            case "comunidad/news/*/*" -> news(me, s[2], s[3]);
            case "comunidad/leavecomunity/*/*" -> leave(me, s[2], s[3]);
            case "comunidad/togglefollowing" -> toggleFollowing(me, in);
            case "comunidad/ranking/*" -> ranking(me, s[2], true);
            case "comunidad/rankingmatchday/*", "comunidad/rankingMonth/*" -> ranking(me, s[2], false);
            case "comunidad/listusers/*" -> listUsers(me, s[2]);
            case "comunidad/market/*/*" -> market(me, s[2], s[3]);
            case "comunidad/marketpack/*/*" -> marketPacks(me, s[2], s[3]);
            case "comunidad/bidup/*" -> bidUp(me, s[2], in);
            case "comunidad/makeoffer/*/*" -> makeOffer(me, s[2], s[3], in);
            case "comunidad/cancelbid/*" -> cancelBid(me, s[2]);
            case "comunidad/aceptbid/*" -> acceptBid(me, s[2]);
            case "comunidad/rejectbid/*" -> rejectBid(me, s[2]);
            case "usuarios/lineup/*" -> lineup(me, s[2]);
            case "usuarios/lineupuser/*" -> saveLineup(me, s[2], in);
            case "usuarios/historylineup/*" -> lineupHistory(me, s[2]);
            case "usuarios/viewteam/*/*" -> userTeam(me, s[2], s[3]);
            case "usuarios/getbalance/*" -> balance(me, s[2]);
            case "usuarios/sellplayer/*" -> sellPlayer(me, s[2], in);
            case "usuarios/sellpackplayer/*" -> sellPack(me, s[2], in);
            case "usuarios/cancelsellplayer/*/*" -> cancelSale(me, s[2], s[3]);
            case "usuarios/cancelpackplayer/*/*" -> cancelPack(me, s[2], s[3]);
            case "usuarios/viewoffers/*" -> offersReceived(me, s[2]);
            case "usuarios/viewbids/*" -> bidsSent(me, s[2]);
            case "usuarios/viewbidsplayer/*/*" -> bidsOnPlayer(me, s[2], s[3]);
            case "usuarios/viewbidspack/*/*" -> bidsOnPack(me, s[2], s[3]);
            case "usuarios/viewmessages/*" -> conversations(me, s[2]);
            case "usuarios/sendmessage" -> sendMessage(me, in);
            case "usuarios/readmessages" -> readMessages(me, in);
            case "usuarios/history/*/*" -> moneyHistory(me, s[2], s[3]);
            case "equipos/view" -> clubs();
            case "equipos/viewteam/*" -> clubPlayers(s[2]);
            case "equipos/viewplayer/*/*" -> playerDetails(me, s[2], s[3]);
            case "calendario/view" -> calendar();
            default -> error("Ruta desconocida");
        };
    }

    // Login and communities

    private Reply login(JsonObject in) {
        User user = game.userByName(text(in, "usuario"));
        if (user == null || !user.password.equals(text(in, "password"))) {
            throw new Refused("Usuario o contraseña incorrectos");
        }
        JsonObject data = new JsonObject();
        data.addProperty("id", user.id);
        data.addProperty("usuario", user.usuario);
        data.addProperty("email", user.email);
        data.addProperty("token", game.newToken(user));
        return new Reply("Logged", data);
    }

    private Reply listCommunities(User me) {
        JsonArray list = new JsonArray();
        for (Community community : game.communities.values()) {
            if (community.members.containsKey(me.id)) {
                JsonObject item = new JsonObject();
                item.addProperty("id", community.id);
                item.addProperty("nombre", community.nombre);
                list.add(item);
            }
        }
        return new Reply("Read", list);
    }

    private Reply createCommunity(User me, JsonObject in) {
        String nombre = text(in, "nombre") == null ? "" : text(in, "nombre").trim();
        if (nombre.isEmpty()) {
            throw new Refused("El nombre no puede estar vacío");
        }
        if (game.communityByName(nombre) != null) {
            throw new Refused("Ya existe una comunidad con ese nombre");
        }
        boolean privada = isTrue(in, "privada");
        String password = text(in, "password") == null ? "" : text(in, "password");
        if (privada && password.isEmpty()) {
            throw new Refused("Una comunidad privada necesita contraseña");
        }
        Integer vuelta = number(in, "id_tipo_vuelta");
        Community community = game.createCommunity(nombre, privada, privada ? password : "",
                vuelta == null ? 1 : vuelta, number(in, "tipopuntuacion"), number(in, "tiposinicio"));
        game.join(community, me);
        return new Reply("Created", idObject(community.id));
    }

    /** -1 joins a random public community the caller is not in. */
    private Reply joinPublic(User me, String idText) {
        int id = pathId(idText);
        Community community;
        if (id == -1) {
            List<Community> open = new ArrayList<>();
            for (Community candidate : game.communities.values()) {
                if (!candidate.privada && !candidate.members.containsKey(me.id)) {
                    open.add(candidate);
                }
            }
            if (open.isEmpty()) {
                throw new Refused("No hay comunidades públicas a las que unirse");
            }
            community = open.get(random.nextInt(open.size()));
        } else {
            community = game.communities.get(id);
            if (community == null) {
                throw new Refused("Comunidad no encontrada");
            }
            if (community.privada) {
                throw new Refused("La comunidad es privada");
            }
            if (community.members.containsKey(me.id)) {
                throw new Refused("Ya perteneces a esta comunidad");
            }
        }
        game.join(community, me);
        return new Reply("Joined", idObject(community.id));
    }

    private Reply joinPrivate(User me, JsonObject in) {
        Community community = game.communityByName(text(in, "nombre"));
        if (community == null) {
            throw new Refused("Comunidad no encontrada");
        }
        if (community.members.containsKey(me.id)) {
            throw new Refused("Ya perteneces a esta comunidad");
        }
        if (community.privada && !community.password.equals(text(in, "password"))) {
            throw new Refused("Contraseña incorrecta");
        }
        game.join(community, me);
        return new Reply("Joined", idObject(community.id));
    }

    /**
     * Communities the caller is not in, whose name holds "nombre" (all when absent) and whose
     * privada is the one sent. tipopuntuacion and tipocomienzo only filter the communities created
     * here, which store them.
     */
    private Reply search(User me, JsonObject in) {
        String nombre = text(in, "nombre") == null ? "" : Game.lower(text(in, "nombre").trim());
        Integer privada = isTrue(in, "privada") ? Integer.valueOf(1) : number(in, "privada");
        Integer tipoPuntuacion = number(in, "tipopuntuacion");
        Integer tipoComienzo = number(in, "tipocomienzo");
        JsonArray list = new JsonArray();
        for (Community community : game.communities.values()) {
            if (community.members.containsKey(me.id)
                    || !Game.lower(community.nombre).contains(nombre)
                    || (privada != null && privada != (community.privada ? 1 : 0))
                    || differs(community.tipoPuntuacion, tipoPuntuacion)
                    || differs(community.tipoComienzo, tipoComienzo)) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("id", community.id);
            item.addProperty("nombre", community.nombre);
            item.addProperty("privada", community.privada ? 1 : 0);
            list.add(item);
        }
        return new Reply("Listed", list);
    }

    private static boolean differs(Integer stored, Integer sent) {
        return stored != null && sent != null && !stored.equals(sent);
    }

    private Reply news(User me, String communityText, String pageText) {
        Community community = community(me, communityText);
        return new Reply("Listed", page(community.news, pageText));
    }

    private Reply leave(User me, String communityText, String userText) {
        Community community = community(me, communityText);
        if (pathId(userText) != me.id) {
            throw new Refused("Solo puedes sacarte a ti mismo de la comunidad");
        }
        game.leave(community, me);
        return new Reply("Left", messages("Has abandonado la comunidad"));
    }

    // Players, lineup and teams

    private Reply lineup(User me, String communityText) {
        Community community = community(me, communityText);
        Member member = community.members.get(me.id);
        JsonArray squad = new JsonArray();
        for (Player player : game.squad(community, me.id)) {
            squad.add(squadPlayer(community, player));
        }
        JsonObject data = new JsonObject();
        data.add("jugadoresdisponibles", squad);
        data.add("antiguaalineacion", member.lineup == null ? new JsonObject() : lineupJson(community, member.lineup));
        return new Reply("Listed", data);
    }

    private JsonObject lineupJson(Community community, Lineup lineup) {
        JsonObject formation = new JsonObject();
        formation.addProperty("defensas", lineup.defensas.size());
        formation.addProperty("centrocampistas", lineup.centrocampistas.size());
        formation.addProperty("delanteros", lineup.delanteros.size());
        JsonObject saved = new JsonObject();
        saved.add("tipoalineacion", formation);
        if (lineup.portero != -1) {
            saved.add("portero", squadPlayer(community, game.players.get(lineup.portero)));
        }
        saved.add("defensas", squadPlayers(community, lineup.defensas));
        saved.add("centrocampistas", squadPlayers(community, lineup.centrocampistas));
        saved.add("delanteros", squadPlayers(community, lineup.delanteros));
        return saved;
    }

    private JsonArray squadPlayers(Community community, List<Integer> slots) {
        JsonArray list = new JsonArray();
        for (int playerId : slots) {
            if (playerId != -1) {
                list.add(squadPlayer(community, game.players.get(playerId)));
            }
        }
        return list;
    }

    /** The formation is given by how many defensaN, centrocampistaN and delanteroN keys come. */
    private Reply saveLineup(User me, String communityText, JsonObject in) {
        Community community = community(me, communityText);
        Member member = community.members.get(me.id);
        Lineup lineup = new Lineup();
        lineup.portero = slot(in.get("portero"));
        lineup.defensas.addAll(slots(in, "defensa"));
        lineup.centrocampistas.addAll(slots(in, "centrocampista"));
        lineup.delanteros.addAll(slots(in, "delantero"));
        Set<Integer> seen = new HashSet<>();
        for (int playerId : lineup.slots()) {
            if (playerId == -1) {
                continue;
            }
            if (!game.owns(community, me.id, playerId)) {
                throw new Refused("Solo puedes alinear a tus jugadores");
            }
            if (!seen.add(playerId)) {
                throw new Refused("Un jugador no puede ocupar dos puestos");
            }
        }
        boolean first = member.lineup == null;
        member.lineup = lineup;
        return new Reply(first ? "Saved" : "Updated", messages("Alineación guardada"));
    }

    private static List<Integer> slots(JsonObject in, String prefix) {
        List<Integer> ids = new ArrayList<>();
        for (int n = 1; in.has(prefix + n); n++) {
            ids.add(slot(in.get(prefix + n)));
        }
        return ids;
    }

    /** A slot's player id; absent, null or -1 is an empty slot. */
    private static int slot(JsonElement value) {
        if (value == null || !value.isJsonPrimitive()) {
            return -1;
        }
        Integer id = parseInt(value.getAsString());
        if (id == null) {
            throw new Refused("Alineación no válida");
        }
        return id;
    }

    /**
     * Only the current matchday, once a lineup is saved: the matchday never advances here, so no
     * earlier lineups exist. Each of the 11 slots left empty costs 4 points, as the app shows it.
     */
    private Reply lineupHistory(User me, String communityText) {
        Community community = community(me, communityText);
        Lineup lineup = community.members.get(me.id).lineup;
        JsonArray played = new JsonArray();
        int points = 0;
        if (lineup != null) {
            for (int playerId : lineup.slots()) {
                if (playerId != -1) {
                    Player player = game.players.get(playerId);
                    played.add(player(player));
                    points += player.puntos_totales;
                }
            }
        }
        points -= 4 * Math.max(0, 11 - played.size());
        JsonObject score = new JsonObject();
        score.addProperty("puntos", points);
        JsonObject matchday = new JsonObject();
        matchday.addProperty("jornada", game.currentMatchday);
        matchday.add("jugadores", played);
        matchday.add("usuariojuegajornada", score);
        JsonArray data = new JsonArray();
        if (lineup != null) {
            data.add(matchday);
        }
        return new Reply("Listed", data);
    }

    private Reply playerDetails(User me, String playerText, String communityText) {
        Community community = community(me, communityText);
        Player player = game.players.get(pathId(playerText));
        if (player == null) {
            throw new Refused("Jugador no encontrado");
        }
        JsonObject data = player(player);
        data.addProperty("nombre_equipo", player.club.nombre);
        data.addProperty("goles", player.goles);
        data.addProperty("amarillas", player.amarillas);
        data.addProperty("rojas", player.rojas);
        data.addProperty("puntos_totales_as", player.puntos_totales_as);
        data.addProperty("puntos_totales_marca", player.puntos_totales_marca);
        data.addProperty("puntos_totales_goal", player.puntos_totales_goal);
        data.addProperty("following", community.members.get(me.id).following.contains(player.id));
        return new Reply("Read", data);
    }

    private Reply toggleFollowing(User me, JsonObject in) {
        Community community = community(me, parseInt(text(in, "id_comunidad")));
        Integer playerId = parseInt(text(in, "id_jugador"));
        if (playerId == null || !game.players.containsKey(playerId)) {
            throw new Refused("Jugador no encontrado");
        }
        Set<Integer> following = community.members.get(me.id).following;
        boolean now = !following.remove(playerId);
        if (now) {
            following.add(playerId);
        }
        JsonObject data = new JsonObject();
        data.addProperty("isfollowing", now);
        return new Reply("Changed", data);
    }

    private Reply clubs() {
        JsonArray list = new JsonArray();
        for (Club club : game.clubs) {
            long value = 0;
            for (Player player : club.jugadores) {
                value += player.valor;
            }
            JsonObject item = clubJson(club);
            item.addProperty("num_players", club.jugadores.size());
            item.addProperty("value", Game.money(value));
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("equipos", list);
        return new Reply("Listed", data);
    }

    private Reply clubPlayers(String clubText) {
        int clubId = pathId(clubText);
        for (Club club : game.clubs) {
            if (club.id == clubId) {
                JsonArray list = new JsonArray();
                for (Player player : club.jugadores) {
                    list.add(player(player));
                }
                JsonObject data = new JsonObject();
                data.add("jugadores", list);
                return new Reply("Listed", data);
            }
        }
        throw new Refused("Equipo no encontrado");
    }

    /**
     * 38 matchdays: a double round robin of the clubs (each round pairs them by the circle method),
     * repeated until 38. Matchdays before the current one have scores made up from the ids.
     */
    private Reply calendar() {
        List<Club[][]> cycle = doubleRoundRobin(game.clubs);
        JsonArray matchdays = new JsonArray();
        for (int number = 1; number <= MATCHDAYS; number++) {
            Club[][] round = cycle.get((number - 1) % cycle.size());
            String date = FIRST_MATCHDAY.plusWeeks(number - 1).format(MATCH_DATE);
            JsonArray matches = new JsonArray();
            for (int i = 0; i < round.length; i++) {
                Club home = round[i][0];
                Club away = round[i][1];
                boolean played = number < game.currentMatchday;
                JsonObject match = new JsonObject();
                match.addProperty("id", number * 100 + i + 1);
                match.addProperty("fecha", date);
                match.addProperty("goles_local", played ? String.valueOf((home.id * 7 + away.id * 3 + number) % 4) : "-");
                match.addProperty("goles_visitante", played ? String.valueOf((home.id + away.id * 5 + number * 2) % 3) : "-");
                match.add("equipo_local", clubJson(home));
                match.add("equipo_visitante", clubJson(away));
                matches.add(match);
            }
            JsonObject matchday = new JsonObject();
            matchday.addProperty("numero", number);
            matchday.addProperty("id", number);
            matchday.add("partidos", matches);
            matchdays.add(matchday);
        }
        JsonObject data = new JsonObject();
        data.addProperty("currentmatchday", game.currentMatchday);
        data.add("jornadas", matchdays);
        return new Reply("Listed", data);
    }

    /** Rounds of [home, away] pairs: the first leg, then the same rounds with home and away swapped. */
    private static List<Club[][]> doubleRoundRobin(List<Club> clubs) {
        List<Club> ring = new ArrayList<>(clubs);
        if (ring.size() % 2 == 1) {
            ring.add(null); // a bye
        }
        int n = ring.size();
        List<Club[][]> firstLeg = new ArrayList<>();
        for (int round = 0; round < n - 1; round++) {
            List<Club[]> pairs = new ArrayList<>();
            for (int i = 0; i < n / 2; i++) {
                Club a = ring.get(i);
                Club b = ring.get(n - 1 - i);
                if (a != null && b != null) {
                    pairs.add(round % 2 == 0 ? new Club[] {a, b} : new Club[] {b, a});
                }
            }
            firstLeg.add(pairs.toArray(new Club[0][]));
            ring.add(1, ring.remove(n - 1)); // the first club stays, the others turn
        }
        List<Club[][]> cycle = new ArrayList<>(firstLeg);
        for (Club[][] round : firstLeg) {
            Club[][] swapped = new Club[round.length][];
            for (int i = 0; i < round.length; i++) {
                swapped[i] = new Club[] {round[i][1], round[i][0]};
            }
            cycle.add(swapped);
        }
        return cycle;
    }

    // Ranking, users and chat

    /** Points = the sum of puntos_totales of the players in the member's saved lineup. */
    private Reply ranking(User me, String communityText, boolean overall) {
        Community community = community(me, communityText);
        List<Member> members = new ArrayList<>(community.members.values());
        Map<Member, Integer> points = new LinkedHashMap<>();
        for (Member member : members) {
            int sum = 0;
            if (member.lineup != null) {
                for (int playerId : member.lineup.slots()) {
                    if (playerId != -1) {
                        sum += game.players.get(playerId).puntos_totales;
                    }
                }
            }
            points.put(member, sum);
        }
        members.sort((a, b) -> Integer.compare(points.get(b), points.get(a)));
        JsonArray list = new JsonArray();
        for (Member member : members) {
            User user = game.users.get(member.userId);
            JsonObject item = new JsonObject();
            item.addProperty("id", user.id);
            item.addProperty("usuario", user.usuario);
            item.addProperty("puntos", points.get(member));
            item.addProperty("email", user.email);
            list.add(item);
        }
        JsonObject data = new JsonObject();
        if (overall && community.idTipoVuelta == 2) {
            data.addProperty("isDivided", true);
            data.add("ranking_vuelta1", list);
            data.add("ranking_vuelta2", new JsonArray());
        } else {
            if (overall) {
                data.addProperty("isDivided", false);
            }
            data.add("ranking", list);
        }
        return new Reply("Listed", data);
    }

    private Reply listUsers(User me, String communityText) {
        Community community = community(me, communityText);
        JsonArray list = new JsonArray();
        for (int userId : community.members.keySet()) {
            if (userId != me.id) {
                list.add(userJson(game.users.get(userId)));
            }
        }
        return new Reply("Listed", list);
    }

    /**
     * Another member's (or my own) squad. estado_mercado: 1 on sale (alone or in a pack), else 2
     * when I have an offer on him, else 0.
     */
    private Reply userTeam(User me, String communityText, String userText) {
        Community community = community(me, communityText);
        int ownerId = pathId(userText);
        if (!community.members.containsKey(ownerId)) {
            throw new Refused("Ese usuario no está en la comunidad");
        }
        JsonArray list = new JsonArray();
        for (Player player : game.squad(community, ownerId)) {
            Sale sale = game.saleWith(community, player.id);
            Bid mine = game.bidBy(community, me.id, false, player.id);
            JsonObject item = squadPlayer(community, player);
            if (sale != null && !sale.pack) {
                item.addProperty("precio", Game.money(sale.price));
            } else if (mine != null) {
                item.addProperty("precio", Game.money(mine.amount));
            }
            item.addProperty("estado_mercado", sale != null ? 1 : mine != null ? 2 : 0);
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("jugadores", list);
        return new Reply("Listed", data);
    }

    /** One conversation per person I exchanged messages with, the latest conversation first. */
    private Reply conversations(User me, String communityText) {
        Community community = community(me, communityText);
        Map<Integer, List<Message>> byPerson = new LinkedHashMap<>();
        for (Message message : community.messages) {
            if (message.emisor == me.id || message.receptor == me.id) {
                int other = message.emisor == me.id ? message.receptor : message.emisor;
                // Re-inserting moves the person to the end: the map ends in order of last message.
                List<Message> thread = byPerson.remove(other);
                if (thread == null) {
                    thread = new ArrayList<>();
                }
                thread.add(message);
                byPerson.put(other, thread);
            }
        }
        List<Integer> people = new ArrayList<>(byPerson.keySet());
        Collections.reverse(people);
        JsonArray list = new JsonArray();
        for (int other : people) {
            List<Message> thread = byPerson.get(other);
            boolean unread = false;
            JsonArray mensajes = new JsonArray();
            for (Message message : thread) {
                unread |= message.emisor == other && !message.leido;
                JsonObject item = new JsonObject();
                item.addProperty("emisor", message.emisor);
                item.addProperty("receptor", message.receptor);
                item.addProperty("cuerpo", message.cuerpo);
                item.addProperty("fecha", message.fecha);
                mensajes.add(item);
            }
            JsonObject conversation = new JsonObject();
            conversation.addProperty("id_user", other);
            conversation.addProperty("user", game.users.get(other).usuario);
            conversation.addProperty("last_update", thread.get(thread.size() - 1).fecha);
            conversation.addProperty("noleido", unread);
            conversation.add("mensajes", mensajes);
            list.add(conversation);
        }
        return new Reply("Listed", list);
    }

    private Reply sendMessage(User me, JsonObject in) {
        Community community = community(me, parseInt(text(in, "id_comunidad")));
        Integer to = parseInt(text(in, "id_receptor"));
        if (to == null || to == me.id || !community.members.containsKey(to)) {
            throw new Refused("Ese usuario no está en la comunidad");
        }
        String cuerpo = text(in, "cuerpo");
        if (cuerpo == null || cuerpo.trim().isEmpty()) {
            throw new Refused("El mensaje está vacío");
        }
        Message message = new Message();
        message.emisor = me.id;
        message.receptor = to;
        message.cuerpo = cuerpo.trim();
        message.fecha = Game.now();
        community.messages.add(message);
        return new Reply("Created", messages("Mensaje enviado"));
    }

    private Reply readMessages(User me, JsonObject in) {
        Community community = community(me, parseInt(text(in, "id_comunidad")));
        Integer from = parseInt(text(in, "id_emisor"));
        for (Message message : community.messages) {
            if (from != null && message.emisor == from && message.receptor == me.id) {
                message.leido = true;
            }
        }
        return new Reply("Created", messages("Mensajes leídos"));
    }

    private Reply moneyHistory(User me, String communityText, String pageText) {
        Community community = community(me, communityText);
        return new Reply("Listed", page(community.members.get(me.id).history, pageText));
    }

    // Market

    private Reply balance(User me, String communityText) {
        Community community = community(me, communityText);
        long money = community.members.get(me.id).money;
        JsonObject data = new JsonObject();
        data.addProperty("current_balance", Game.money(money));
        data.addProperty("future_balance", Game.money(money - game.reserved(community, me.id, null)));
        return new Reply("Read", data);
    }

    /** 1: the others' players on sale alone; -1: mine. */
    private Reply market(User me, String communityText, String whoseText) {
        Community community = community(me, communityText);
        boolean mine = whose(whoseText);
        JsonArray list = new JsonArray();
        for (Sale sale : community.sales) {
            if (sale.pack || (sale.ownerId == me.id) != mine) {
                continue;
            }
            JsonObject item = squadPlayer(community, game.players.get(sale.leader()));
            item.addProperty("precio", Game.money(sale.price));
            if (mine) {
                item.addProperty("es_oferta", false);
            } else {
                item.addProperty("estado_mercado", game.bidBy(community, me.id, false, sale.leader()) != null ? 2 : 1);
            }
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("jugadores", list);
        return new Reply("Listed", data);
    }

    /** My players not on sale that have offers; precio is the best offer. */
    private Reply offersReceived(User me, String communityText) {
        Community community = community(me, communityText);
        JsonArray list = new JsonArray();
        for (Player player : game.squad(community, me.id)) {
            List<Bid> offers = game.bidsOn(community, false, player.id);
            if (game.saleWith(community, player.id) != null || offers.isEmpty()) {
                continue;
            }
            long best = 0;
            for (Bid offer : offers) {
                best = Math.max(best, offer.amount);
            }
            JsonObject item = squadPlayer(community, player);
            item.addProperty("precio", Game.money(best));
            item.addProperty("es_oferta", true);
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("jugadores", list);
        return new Reply("Listed", data);
    }

    /** 1: the others' packs; -1: mine. estado_mercado is 2 on a pack I bid on, else 1. */
    private Reply marketPacks(User me, String communityText, String whoseText) {
        Community community = community(me, communityText);
        boolean mine = whose(whoseText);
        JsonArray list = new JsonArray();
        for (Sale sale : community.sales) {
            if (!sale.pack || (sale.ownerId == me.id) != mine) {
                continue;
            }
            int state = game.bidBy(community, me.id, true, sale.leader()) != null ? 2 : 1;
            JsonObject pack = packJson(community, sale);
            pack.addProperty("estado_mercado", state);
            pack.add("propietario", userJson(game.users.get(sale.ownerId)));
            for (JsonElement player : pack.getAsJsonArray("jugadores")) {
                player.getAsJsonObject().addProperty("estado_mercado", state);
            }
            list.add(pack);
        }
        JsonObject data = new JsonObject();
        data.add("packs", list);
        return new Reply("Listed", data);
    }

    private JsonObject packJson(Community community, Sale sale) {
        JsonArray players = new JsonArray();
        for (int playerId : sale.players) {
            players.add(squadPlayer(community, game.players.get(playerId)));
        }
        JsonObject pack = new JsonObject();
        pack.addProperty("id_lider", sale.leader());
        pack.addProperty("precio", Game.money(sale.price));
        pack.addProperty("valor", Game.money(game.saleValue(sale)));
        pack.add("jugadores", players);
        return pack;
    }

    private Reply sellPlayer(User me, String communityText, JsonObject in) {
        Community community = community(me, communityText);
        Integer playerId = parseInt(text(in, "id_player"));
        if (playerId == null || !game.owns(community, me.id, playerId)) {
            throw new Refused("Ese jugador no es tuyo");
        }
        long price = amount(in, "price");
        Sale sale = game.saleWith(community, playerId);
        if (sale != null && sale.pack) {
            throw new Refused("Ese jugador está en un pack a la venta");
        }
        if (sale == null) {
            sale = new Sale();
            sale.ownerId = me.id;
            sale.players.add(playerId);
            community.sales.add(sale);
        }
        sale.price = price;
        return new Reply("Saved", messages("Jugador puesto a la venta"));
    }

    /** The pack holds the listed players of mine not already on sale; the first is its leader. */
    private Reply sellPack(User me, String communityText, JsonObject in) {
        Community community = community(me, communityText);
        long price = amount(in, "cantidad");
        JsonElement listed = in.get("jugadores");
        if (listed == null || !listed.isJsonArray()) {
            throw new Refused("Elige los jugadores del pack");
        }
        Sale pack = new Sale();
        pack.pack = true;
        pack.ownerId = me.id;
        pack.price = price;
        for (JsonElement element : listed.getAsJsonArray()) {
            Integer playerId = element.isJsonPrimitive() ? parseInt(element.getAsString()) : null;
            if (playerId == null || !game.owns(community, me.id, playerId)) {
                throw new Refused("Ese jugador no es tuyo");
            }
            if (game.saleWith(community, playerId) == null && !pack.players.contains(playerId)) {
                pack.players.add(playerId);
            }
        }
        if (pack.players.isEmpty()) {
            throw new Refused("Elige algún jugador que no esté a la venta");
        }
        community.sales.add(pack);
        return new Reply("Saved", messages("Pack puesto a la venta"));
    }

    private Reply cancelSale(User me, String communityText, String playerText) {
        Community community = community(me, communityText);
        Sale sale = game.singleSale(community, pathId(playerText));
        if (sale == null || sale.ownerId != me.id) {
            throw new Refused("Ese jugador no está a la venta");
        }
        game.removeSale(community, sale);
        return new Reply("Saved", messages("Venta cancelada"));
    }

    private Reply cancelPack(User me, String communityText, String leaderText) {
        Community community = community(me, communityText);
        Sale sale = game.packLedBy(community, pathId(leaderText));
        if (sale == null || sale.ownerId != me.id) {
            throw new Refused("Ese pack no está a la venta");
        }
        game.removeSale(community, sale);
        return new Reply("Canceled", messages("Pack retirado"));
    }

    /** id_player: a player on sale alone, or a pack's leader (a bid on the whole pack). */
    private Reply bidUp(User me, String communityText, JsonObject in) {
        Community community = community(me, communityText);
        long amount = amount(in, "cantidad");
        Integer target = parseInt(text(in, "id_player"));
        Sale sale = target == null ? null : game.packLedBy(community, target);
        boolean pack = sale != null;
        if (!pack && target != null) {
            sale = game.singleSale(community, target);
        }
        if (sale == null) {
            throw new Refused("Ese jugador no está a la venta");
        }
        if (sale.ownerId == me.id) {
            throw new Refused("No puedes pujar por lo que vendes tú");
        }
        Bid bid = game.bidBy(community, me.id, pack, target);
        checkMoney(community, me, amount, bid);
        if (bid != null) {
            bid.amount = amount;
            return new Reply("Saved", messages("Puja actualizada"));
        }
        game.addBid(community, me.id, pack, target, amount);
        return new Reply("Saved", messages("Puja realizada"));
    }

    /** An offer for a player of ownerId that is not on sale; it is kept as a bid on the player. */
    private Reply makeOffer(User me, String communityText, String ownerText, JsonObject in) {
        Community community = community(me, communityText);
        int ownerId = pathId(ownerText);
        long amount = amount(in, "cantidad");
        Integer playerId = parseInt(text(in, "idplayer"));
        if (playerId == null || !game.owns(community, ownerId, playerId)) {
            throw new Refused("Ese jugador no es de ese usuario");
        }
        if (ownerId == me.id) {
            throw new Refused("No puedes hacer ofertas por tus jugadores");
        }
        if (game.saleWith(community, playerId) != null) {
            throw new Refused("Ese jugador está a la venta: puja en el mercado");
        }
        Bid bid = game.bidBy(community, me.id, false, playerId);
        checkMoney(community, me, amount, bid);
        if (bid != null) {
            bid.amount = amount;
            return new Reply("Saved", messages("Oferta actualizada"));
        }
        game.addBid(community, me.id, false, playerId, amount);
        return new Reply("Saved", messages("Oferta enviada"));
    }

    /** The amount may not exceed my money minus what my other bids hold. */
    private void checkMoney(Community community, User me, long amount, Bid replaced) {
        long money = community.members.get(me.id).money;
        if (amount > money - game.reserved(community, me.id, replaced)) {
            throw new Refused("No tienes suficiente dinero");
        }
    }

    /** My bids and offers on players, and my bids on packs. */
    private Reply bidsSent(User me, String communityText) {
        Community community = community(me, communityText);
        JsonArray onPlayers = new JsonArray();
        JsonArray onPacks = new JsonArray();
        for (Bid bid : game.bidsBy(community, me.id)) {
            JsonObject item;
            if (bid.pack) {
                item = packJson(community, game.packLedBy(community, bid.targetId));
                onPacks.add(item);
            } else {
                item = new JsonObject();
                item.add("jugador", player(game.players.get(bid.targetId)));
                onPlayers.add(item);
            }
            item.addProperty("id", bid.id);
            item.addProperty("cantidad_apostada", Game.money(bid.amount));
        }
        JsonObject data = new JsonObject();
        data.add("pujas_activas", onPlayers);
        data.add("pujas_activas_pack", onPacks);
        return new Reply("Listed", data);
    }

    private Reply bidsOnPlayer(User me, String communityText, String playerText) {
        Community community = community(me, communityText);
        int playerId = pathId(playerText);
        if (!game.owns(community, me.id, playerId)) {
            throw new Refused("Ese jugador no es tuyo");
        }
        return new Reply("Listed", bidList(game.bidsOn(community, false, playerId)));
    }

    private Reply bidsOnPack(User me, String communityText, String leaderText) {
        Community community = community(me, communityText);
        int leaderId = pathId(leaderText);
        Sale sale = game.packLedBy(community, leaderId);
        if (sale == null) {
            throw new Refused("Ese pack no está a la venta");
        }
        if (sale.ownerId != me.id) {
            throw new Refused("Ese pack no es tuyo");
        }
        return new Reply("Listed", bidList(game.bidsOn(community, true, leaderId)));
    }

    /** Highest first. */
    private JsonArray bidList(List<Bid> bids) {
        bids.sort(Comparator.comparingLong((Bid bid) -> bid.amount).reversed());
        JsonArray list = new JsonArray();
        for (Bid bid : bids) {
            JsonObject item = new JsonObject();
            item.addProperty("id", bid.id);
            item.addProperty("cantidad_apostada", Game.money(bid.amount));
            item.add("usuario", userJson(game.users.get(bid.bidderId)));
            list.add(item);
        }
        return list;
    }

    private Reply acceptBid(User me, String bidText) {
        Bid bid = bidToAnswer(me, bidText);
        Member buyer = game.communities.get(bid.communityId).members.get(bid.bidderId);
        if (buyer.money < bid.amount) {
            throw new Refused("El comprador no tiene suficiente dinero");
        }
        game.accept(bid);
        return new Reply("Saved", messages("Puja aceptada"));
    }

    private Reply rejectBid(User me, String bidText) {
        Bid bid = bidToAnswer(me, bidText);
        game.bids.remove(bid.id);
        return new Reply("Saved", messages("Puja rechazada"));
    }

    /** A bid that only the seller (the player's or the pack's owner) may accept or reject. */
    private Bid bidToAnswer(User me, String bidText) {
        Bid bid = game.bids.get(pathId(bidText));
        if (bid == null) {
            throw new Refused("Puja no encontrada");
        }
        Integer seller = game.sellerOf(bid);
        if (seller == null || seller != me.id) {
            throw new Refused("Solo el vendedor puede responder a esa puja");
        }
        return bid;
    }

    private Reply cancelBid(User me, String bidText) {
        Bid bid = game.bids.get(pathId(bidText));
        if (bid == null) {
            throw new Refused("Puja no encontrada");
        }
        if (bid.bidderId != me.id) {
            throw new Refused("Esa puja no es tuya");
        }
        game.bids.remove(bid.id);
        return new Reply("Saved", messages("Puja cancelada"));
    }

    // JSON pieces

    /** The player object P of the app: money as "1.500.000", precio = valor unless overridden. */
    private JsonObject player(Player player) {
        JsonObject item = new JsonObject();
        item.addProperty("id", player.id);
        item.addProperty("nombre", player.nombre);
        item.addProperty("posicion", player.posicion);
        item.addProperty("valor", Game.money(player.valor));
        item.addProperty("precio", Game.money(player.valor));
        item.addProperty("estado", player.estado);
        item.addProperty("informacion", player.informacion);
        item.addProperty("puntos_totales", player.puntos_totales);
        item.addProperty("equipo", player.club.nombre);
        item.addProperty("url_img", baseUrl + "/img/player/" + player.id + ".png");
        return item;
    }

    /** P plus en_mercado: whether he is on sale, alone or in a pack, in this community. */
    private JsonObject squadPlayer(Community community, Player player) {
        JsonObject item = player(player);
        item.addProperty("en_mercado", game.saleWith(community, player.id) != null);
        return item;
    }

    private JsonObject clubJson(Club club) {
        JsonObject item = new JsonObject();
        item.addProperty("id", club.id);
        item.addProperty("nombre", club.nombre);
        item.addProperty("img", baseUrl + "/img/club/" + club.id + ".png");
        return item;
    }

    private static JsonObject userJson(User user) {
        JsonObject item = new JsonObject();
        item.addProperty("id", user.id);
        item.addProperty("usuario", user.usuario);
        return item;
    }

    private static JsonObject idObject(int id) {
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        return item;
    }

    /** Page 1 holds the 10 newest entries; a page out of range has no items. */
    private static JsonObject page(List<Entry> oldestFirst, String pageText) {
        int page = pathId(pageText);
        int total = oldestFirst.size();
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; page >= 1 && i < Math.min(page * PAGE_SIZE, total); i++) {
            Entry entry = oldestFirst.get(total - 1 - i);
            JsonObject item = new JsonObject();
            item.addProperty("descripcion", entry.descripcion);
            if (entry.incremento != null) {
                item.addProperty("incremento", entry.incremento);
            }
            item.addProperty("fecha", entry.fecha);
            items.add(item);
        }
        JsonObject data = new JsonObject();
        data.addProperty("total_pages", Math.max(1, (total + PAGE_SIZE - 1) / PAGE_SIZE));
        data.add("items", items);
        return data;
    }

    static Reply error(String message) {
        return new Reply("Error", messages(message));
    }

    private static JsonArray messages(String message) {
        JsonArray list = new JsonArray();
        list.add(message);
        return list;
    }

    // Reading the request

    private static JsonObject parseBody(String body) {
        if (body == null || body.isBlank()) {
            return new JsonObject();
        }
        try {
            JsonElement parsed = JsonParser.parseString(body);
            if (parsed.isJsonObject()) {
                return parsed.getAsJsonObject();
            }
        } catch (JsonParseException e) {
            // answered below
        }
        throw new Refused("Petición no válida");
    }

    /** A member's community; the id comes from the path or the body (null when absent). */
    private Community community(User me, String idText) {
        return community(me, parseInt(idText));
    }

    private Community community(User me, Integer id) {
        Community community = id == null ? null : game.communities.get(id);
        if (community == null) {
            throw new Refused("Comunidad no encontrada");
        }
        if (!community.members.containsKey(me.id)) {
            throw new Refused("No perteneces a esta comunidad");
        }
        return community;
    }

    /** The "1" / "-1" of the market paths: true for mine (-1). */
    private static boolean whose(String text) {
        int whose = pathId(text);
        if (whose != 1 && whose != -1) {
            throw new Refused("Ruta desconocida");
        }
        return whose == -1;
    }

    private static int pathId(String text) {
        Integer id = parseInt(text);
        if (id == null) {
            throw new Refused("Ruta desconocida");
        }
        return id;
    }

    /** A field as text (numbers and booleans too); null when absent, null or not a value. */
    private static String text(JsonObject in, String key) {
        JsonElement value = in.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }

    private static Integer number(JsonObject in, String key) {
        return parseInt(text(in, key));
    }

    private static boolean isTrue(JsonObject in, String key) {
        String value = text(in, key);
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    private static Integer parseInt(String text) {
        try {
            return text == null ? null : Integer.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A money amount as typed: "." separators are dropped; it must be a positive whole number. */
    private static long amount(JsonObject in, String key) {
        String digits = text(in, key) == null ? "" : text(in, key).replace(".", "").trim();
        if (!digits.matches("[0-9]{1,15}") || Long.parseLong(digits) <= 0) {
            throw new Refused("Cantidad no válida");
        }
        return Long.parseLong(digits);
    }
}

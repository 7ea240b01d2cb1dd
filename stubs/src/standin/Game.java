// Part of the stand-in of the game's server (see StandInServer): its in-memory state and the changes
// several paths share.
package standin;

import standin.Model.Bid;
import standin.Model.Club;
import standin.Model.Community;
import standin.Model.Entry;
import standin.Model.Member;
import standin.Model.Player;
import standin.Model.Sale;
import standin.Model.Seed;
import standin.Model.SeedCommunity;
import standin.Model.User;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * The state of the stand-in game and the changes that several calls share: joining and leaving a
 * community, the market's sales and bids, and selling players. The callers hold the lock.
 */
final class Game {

    static final long INITIAL_MONEY = 20_000_000L;

    private static final DateTimeFormatter FECHA = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");

    final int currentMatchday;
    final Map<Integer, User> users = new LinkedHashMap<>();
    final List<Club> clubs = new ArrayList<>();
    /** Every player of every club, by id (in id order). */
    final Map<Integer, Player> players = new TreeMap<>();
    final Map<Integer, Community> communities = new TreeMap<>();
    /** The bids of every community, by id (ids are unique across communities). */
    final Map<Integer, Bid> bids = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private int nextBidId = 1;

    Game(Seed seed) {
        currentMatchday = seed.jornada_actual;
        for (User user : seed.usuarios) {
            users.put(user.id, user);
        }
        for (Club club : seed.equipos) {
            clubs.add(club);
            for (Player player : club.jugadores) {
                player.club = club;
                players.put(player.id, player);
            }
        }
        for (SeedCommunity seeded : seed.comunidades) {
            Community community = new Community();
            community.id = seeded.id;
            community.nombre = seeded.nombre;
            community.privada = seeded.privada == 1;
            community.password = seeded.password == null ? "" : seeded.password;
            community.idTipoVuelta = seeded.id_tipo_vuelta;
            communities.put(community.id, community);
            for (int userId : seeded.miembros) {
                join(community, users.get(userId));
            }
        }
    }

    /** Reads the classpath resource /seed.json. */
    static Game fromSeedResource() {
        InputStream input = Game.class.getResourceAsStream("/seed.json");
        if (input == null) {
            throw new IllegalStateException("seed.json is not on the class path");
        }
        try (Reader reader = new InputStreamReader(input, StandardCharsets.UTF_8)) {
            return new Game(new Gson().fromJson(reader, Seed.class));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // Users and tokens

    User userByName(String usuario) {
        for (User user : users.values()) {
            if (user.usuario.equalsIgnoreCase(usuario == null ? "" : usuario.trim())) {
                return user;
            }
        }
        return null;
    }

    String newToken(User user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.id);
        return token;
    }

    User userByToken(String token) {
        Integer userId = token == null ? null : tokens.get(token);
        return userId == null ? null : users.get(userId);
    }

    // Communities

    Community communityByName(String nombre) {
        for (Community community : communities.values()) {
            if (community.nombre.equalsIgnoreCase(nombre == null ? "" : nombre.trim())) {
                return community;
            }
        }
        return null;
    }

    Community createCommunity(String nombre, boolean privada, String password, int idTipoVuelta,
                              Integer tipoPuntuacion, Integer tipoComienzo) {
        Community community = new Community();
        community.id = communities.isEmpty() ? 1 : Collections.max(communities.keySet()) + 1;
        community.nombre = nombre;
        community.privada = privada;
        community.password = password;
        community.idTipoVuelta = idTipoVuelta;
        community.tipoPuntuacion = tipoPuntuacion;
        community.tipoComienzo = tipoComienzo;
        communities.put(community.id, community);
        return community;
    }

    /** The new member gets the initial money and 11 free players (1-4-4-2, lowest ids first). */
    void join(Community community, User user) {
        Member member = new Member();
        member.userId = user.id;
        member.money = INITIAL_MONEY;
        community.members.put(user.id, member);
        giveFreePlayers(community, user.id, "keeper", 1);
        giveFreePlayers(community, user.id, "defender", 4);
        giveFreePlayers(community, user.id, "midfielder", 4);
        giveFreePlayers(community, user.id, "striker", 2);
        addNews(community, user.usuario + " se ha unido a la comunidad");
        addHistory(member, "Saldo inicial", INITIAL_MONEY);
    }

    private void giveFreePlayers(Community community, int userId, String posicion, int count) {
        for (Player player : players.values()) {
            if (count == 0) {
                return;
            }
            if (player.posicion.equals(posicion) && !community.owners.containsKey(player.id)) {
                community.owners.put(player.id, userId);
                count--;
            }
        }
    }

    /** Frees the member's squad and drops the member's sales, bids and the bids on the squad. */
    void leave(Community community, User user) {
        for (Sale sale : new ArrayList<>(community.sales)) {
            if (sale.ownerId == user.id) {
                removeSale(community, sale);
            }
        }
        bids.values().removeIf(bid -> bid.communityId == community.id && bid.bidderId == user.id);
        for (Player player : squad(community, user.id)) {
            takeOffMarket(community, player.id);
            community.owners.remove(player.id);
        }
        community.members.remove(user.id);
        addNews(community, user.usuario + " ha abandonado la comunidad");
    }

    /** The players a member owns, in id order. */
    List<Player> squad(Community community, int userId) {
        List<Player> squad = new ArrayList<>();
        for (Player player : players.values()) {
            if (Objects.equals(community.owners.get(player.id), userId)) {
                squad.add(player);
            }
        }
        return squad;
    }

    boolean owns(Community community, int userId, int playerId) {
        return Objects.equals(community.owners.get(playerId), userId);
    }

    // Market

    /** The sale (alone or in a pack) that holds this player, or null. */
    Sale saleWith(Community community, int playerId) {
        for (Sale sale : community.sales) {
            if (sale.players.contains(playerId)) {
                return sale;
            }
        }
        return null;
    }

    Sale singleSale(Community community, int playerId) {
        Sale sale = saleWith(community, playerId);
        return sale != null && !sale.pack ? sale : null;
    }

    Sale packLedBy(Community community, int leaderId) {
        Sale sale = saleWith(community, leaderId);
        return sale != null && sale.pack && sale.leader() == leaderId ? sale : null;
    }

    long saleValue(Sale sale) {
        long value = 0;
        for (int playerId : sale.players) {
            value += players.get(playerId).valor;
        }
        return value;
    }

    /** The bids on a player (pack false) or on a pack (pack true, target = its leader), by id. */
    List<Bid> bidsOn(Community community, boolean pack, int targetId) {
        List<Bid> found = new ArrayList<>();
        for (Bid bid : bids.values()) {
            if (bid.communityId == community.id && bid.pack == pack && bid.targetId == targetId) {
                found.add(bid);
            }
        }
        return found;
    }

    Bid bidBy(Community community, int bidderId, boolean pack, int targetId) {
        for (Bid bid : bidsOn(community, pack, targetId)) {
            if (bid.bidderId == bidderId) {
                return bid;
            }
        }
        return null;
    }

    List<Bid> bidsBy(Community community, int bidderId) {
        List<Bid> found = new ArrayList<>();
        for (Bid bid : bids.values()) {
            if (bid.communityId == community.id && bid.bidderId == bidderId) {
                found.add(bid);
            }
        }
        return found;
    }

    /** The money the member's active bids hold, leaving out one bid (or none when null). */
    long reserved(Community community, int bidderId, Bid except) {
        long sum = 0;
        for (Bid bid : bidsBy(community, bidderId)) {
            if (bid != except) {
                sum += bid.amount;
            }
        }
        return sum;
    }

    Bid addBid(Community community, int bidderId, boolean pack, int targetId, long amount) {
        Bid bid = new Bid();
        bid.id = nextBidId++;
        bid.communityId = community.id;
        bid.bidderId = bidderId;
        bid.pack = pack;
        bid.targetId = targetId;
        bid.amount = amount;
        bids.put(bid.id, bid);
        return bid;
    }

    /** Who would sell on this bid: the player's owner, or the pack's owner; null if gone. */
    Integer sellerOf(Bid bid) {
        Community community = communities.get(bid.communityId);
        if (bid.pack) {
            Sale sale = packLedBy(community, bid.targetId);
            return sale == null ? null : sale.ownerId;
        }
        return community.owners.get(bid.targetId);
    }

    /** Removes a sale and the bids made on it. */
    void removeSale(Community community, Sale sale) {
        community.sales.remove(sale);
        bids.values().removeIf(bid -> bid.communityId == community.id
                && bid.pack == sale.pack && bid.targetId == sale.leader());
    }

    /** Removes whatever sale holds the player, and every bid or offer on him alone. */
    void takeOffMarket(Community community, int playerId) {
        Sale sale = saleWith(community, playerId);
        if (sale != null) {
            removeSale(community, sale);
        }
        bids.values().removeIf(bid -> bid.communityId == community.id && !bid.pack && bid.targetId == playerId);
    }

    /** Carries out an accepted bid: players to the bidder, money to the seller, records. */
    void accept(Bid bid) {
        Community community = communities.get(bid.communityId);
        int sellerId = sellerOf(bid);
        Member seller = community.members.get(sellerId);
        Member buyer = community.members.get(bid.bidderId);
        List<Integer> sold = bid.pack
                ? new ArrayList<>(packLedBy(community, bid.targetId).players)
                : List.of(bid.targetId);
        bids.remove(bid.id);
        for (int playerId : sold) {
            takeOffMarket(community, playerId);
            community.owners.put(playerId, buyer.userId);
            if (seller.lineup != null) {
                seller.lineup.drop(playerId);
            }
        }
        seller.money += bid.amount;
        buyer.money -= bid.amount;
        String names = sold.stream().map(id -> players.get(id).nombre).collect(Collectors.joining(", "));
        addHistory(seller, "Venta de " + names, bid.amount);
        addHistory(buyer, "Compra de " + names, -bid.amount);
        addNews(community, String.format("%s vende %s a %s por %s",
                users.get(sellerId).usuario, names, users.get(buyer.userId).usuario, money(bid.amount)));
    }

    // Records

    void addNews(Community community, String descripcion) {
        Entry entry = new Entry();
        entry.descripcion = descripcion;
        entry.fecha = now();
        community.news.add(entry);
    }

    void addHistory(Member member, String descripcion, long increment) {
        Entry entry = new Entry();
        entry.descripcion = descripcion;
        entry.incremento = (increment < 0 ? "" : "+") + money(increment);
        entry.fecha = now();
        member.history.add(entry);
    }

    static String now() {
        return LocalDateTime.now().format(FECHA);
    }

    /** 20000000 gives "20.000.000"; -1500 gives "-1.500". */
    static String money(long amount) {
        String digits = Long.toString(Math.abs(amount));
        StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && (digits.length() - i) % 3 == 0) {
                grouped.append('.');
            }
            grouped.append(digits.charAt(i));
        }
        return (amount < 0 ? "-" : "") + grouped;
    }

    static String lower(String text) {
        return text.toLowerCase(Locale.ROOT);
    }
}

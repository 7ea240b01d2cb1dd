// Part of the stand-in of the game's server (see StandInServer): its plain data classes.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in's data: what the seed file holds (users, clubs, players, communities) and what the
 * calls change (members, sales, bids, lineups, news, messages). Plain holders, no logic.
 */
final class Model {

    private Model() {
    }

    /** The layout of seed.json, as Gson reads it. */
    static class Seed {
        int jornada_actual;
        List<User> usuarios;
        List<SeedCommunity> comunidades;
        List<Club> equipos;
    }

    static class SeedCommunity {
        int id;
        String nombre;
        int privada;
        String password;
        int id_tipo_vuelta;
        List<Integer> miembros;
    }

    static class User {
        int id;
        String usuario;
        String password;
        String email;
    }

    static class Club {
        int id;
        String nombre;
        List<Player> jugadores;
    }

    static class Player {
        int id;
        String nombre;
        String posicion;
        long valor;
        String estado;
        String informacion;
        int puntos_totales;
        int goles;
        int amarillas;
        int rojas;
        int puntos_totales_as;
        int puntos_totales_marca;
        int puntos_totales_goal;
        /** Set after loading; transient so that Gson leaves it alone. */
        transient Club club;
    }

    static class Community {
        int id;
        String nombre;
        boolean privada;
        String password;
        int idTipoVuelta;
        /** As sent by comunidad/create; null for the seeded communities. */
        Integer tipoPuntuacion;
        Integer tipoComienzo;
        /** By user id, in joining order. */
        final Map<Integer, Member> members = new LinkedHashMap<>();
        /** Player id to the id of the member who owns him; a player not in it is free. */
        final Map<Integer, Integer> owners = new HashMap<>();
        final List<Sale> sales = new ArrayList<>();
        /** Oldest first. */
        final List<Entry> news = new ArrayList<>();
        /** Oldest first. */
        final List<Message> messages = new ArrayList<>();
    }

    static class Member {
        int userId;
        long money;
        /** Null until the member saves one. */
        Lineup lineup;
        /** Ids of the players this member follows in the community. */
        final Set<Integer> following = new HashSet<>();
        /** Money history, oldest first. */
        final List<Entry> history = new ArrayList<>();
    }

    /** A saved lineup: one player id per slot, -1 for an empty slot. */
    static class Lineup {
        int portero = -1;
        final List<Integer> defensas = new ArrayList<>();
        final List<Integer> centrocampistas = new ArrayList<>();
        final List<Integer> delanteros = new ArrayList<>();

        /** Every slot, keeper first. */
        List<Integer> slots() {
            List<Integer> all = new ArrayList<>();
            all.add(portero);
            all.addAll(defensas);
            all.addAll(centrocampistas);
            all.addAll(delanteros);
            return all;
        }

        /** Empties the slots that hold this player. */
        void drop(int playerId) {
            if (portero == playerId) {
                portero = -1;
            }
            defensas.replaceAll(id -> id == playerId ? -1 : id);
            centrocampistas.replaceAll(id -> id == playerId ? -1 : id);
            delanteros.replaceAll(id -> id == playerId ? -1 : id);
        }
    }

    /** One player on sale alone, or a pack of players; the first player is the pack's leader. */
    static class Sale {
        boolean pack;
        int ownerId;
        List<Integer> players = new ArrayList<>();
        long price;

        int leader() {
            return players.get(0);
        }
    }

    /**
     * A bid on a player (targetId = the player; on a player not on sale it is an offer) or on a
     * pack (targetId = the pack's leader).
     */
    static class Bid {
        int id;
        int communityId;
        int bidderId;
        boolean pack;
        int targetId;
        long amount;
    }

    static class Message {
        int emisor;
        int receptor;
        String cuerpo;
        String fecha;
        boolean leido;
    }

    /** A news item, or a money-history item when incremento is set. */
    static class Entry {
        String descripcion;
        String incremento;
        String fecha;
    }
}

// The game-server stand-in's games: it reads the game packages (description.xml and the bonus
// settings files) and plays POST /game.json: state, spin, double and the bonus rounds.
package stubserver;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import stubserver.GameServer.Fail;
import stubserver.GameServer.User;

import static stubserver.GameServer.obj;
import static stubserver.GameServer.r2;

/**
 * Spins draw random symbols per reel from the game's own package; a line pays when its first three
 * or more symbols (left to right along the line's rows) are the same element: prize[count - 1] x bet
 * per line. A bonus's keyword is sent when 3 or more cells show one of its elements.
 */
final class Games {

    /** Tags of the picks a safe-type bonus offers; the first one found in its settings is counted. */
    private static final String[] DOOR_TAGS = {"stone", "safeRope", "trolley", "safeDoor", "safeOven", "safeApiary", "box", "key"};
    private static final int[] DOOR_COEFS = {2, 3, 5};
    /** Tags of the picks of a safe game's door stage: a client plays a door stage when its settings list them. */
    private static final String[] DOOR_STAGE_TAGS = {"superDoor", "ham", "chest"};
    /**
     * The total bet from which a safe game's forward element (the gnome's umbrella) adds a life: the app's
     * bet4life for a rouble account, as none is sent.
     */
    private static final double BET4LIFE = 50;
    /** Secret Elixir: reel 5, rows 0-2 carry multipliers (sent as coefficient + 1) among 12 ordinary elements. */
    private static final int[] ELIXIR_MAIN = {0, 1, 2, 4}, ELIXIR_BONUS = {1, 2, 4, 9, 19};
    private static final int ELIXIR_ORDINARY = 12;
    /** Fruit rings have 26 positions; Fruit2's steps cost a life on these offsets when they win nothing. */
    private static final int RING = 26;
    private static final Set<Integer> FRUIT2_EXITS = Set.of(0, 7, 13, 20);
    /** Sharky bonus elements: chest, boat, shark. */
    private static final int CHEST = 6, BOAT = 9, SHARK = 12;

    /** An element set: count, allowed reels (empty = all) and whether it may repeat within a reel. */
    static final class Elems {
        int n;
        final List<Set<Integer>> allowed = new ArrayList<>();
        final List<Boolean> canRepeat = new ArrayList<>();

        Elems(Document d) {
            Element e = first(d, "elements");
            n = e == null ? 0 : num(e, "count", 0);
            for (int i = 0; i < n; i++) {
                allowed.add(new HashSet<>());
                canRepeat.add(false);
            }
            for (Element el : tags(d, "element")) {
                int i = num(el, "index", 0);
                if (i >= 0 && i < n) {
                    for (int r : ints(el.getAttribute("allowedRolls"))) {
                        allowed.get(i).add(r);
                    }
                    canRepeat.set(i, "true".equals(el.getAttribute("canRepeat")));
                }
            }
        }
    }

    static final class Bonus {
        String keyword, cls;
        final Set<Integer> elements = new HashSet<>();
        int spins = 10, doors = 5, ringRolls = 5;
        int[] ring = new int[RING];
        boolean hasRing, doorStage;
        Elems elems;
    }

    static final class Pkg {
        String dataSource = "";
        int rolls, rows;
        Elems elems;
        final List<int[]> lines = new ArrayList<>();
        final Map<Integer, int[]> prizes = new HashMap<>();
        final Set<Integer> scatter = new HashSet<>(), special = new HashSet<>();
        final List<Bonus> bonuses = new ArrayList<>();

        boolean is(String name) {
            return dataSource.contains(name);
        }

        double prize(int element, int count) {
            int[] p = prizes.get(element);
            return p != null && count > 0 && count <= Math.min(p.length, rolls) ? p[count - 1] : 0;
        }

        Bonus bonus(String keyword) {
            return bonuses.stream().filter(b -> b.keyword.equals(keyword)).findFirst().orElse(null);
        }
    }

    /** A game session (the client's key): the last spin's bet and win, the double and the bonus round. */
    static final class Round {
        final String game;
        double risk, bet;
        int dealer = -1;
        Bonus bonus;
        int cells, picks, lives, spins, spinsPerBonus, pos, card;
        boolean retriggered;
        int[] barrels = new int[10];
        final Set<Integer> opened = new HashSet<>();
        final List<int[]> boats = new ArrayList<>();

        Round(String game) {
            this.game = game;
        }

        /** A new spin ends the previous spin's double and bonus round. */
        void reset(double win, double bet, int dealer) {
            risk = win;
            this.bet = bet;
            this.dealer = dealer;
            bonus = null;
            cells = picks = lives = spins = spinsPerBonus = pos = card = 0;
            retriggered = false;
            opened.clear();
            boats.clear();
        }
    }

    /** One drawn grid ([reel][row], element index; negative = Secret Elixir multiplier) and its wins. */
    private static final class Spin {
        int[][] grid;
        final List<Object> symbols = new ArrayList<>(), scores = new ArrayList<>(), winLines = new ArrayList<>(), lengths = new ArrayList<>();
        double lineWin, scatter, special;
        Bonus bonus;
        int cells;
    }

    private final GameServer server;
    private final Random random;
    private final File dir;
    private final Map<String, Pkg> pkgs = new HashMap<>();

    Games(GameServer server, File dir) {
        this.server = server;
        this.random = server.random;
        this.dir = dir;
    }

    Map<String, Object> act(User u, Map<String, String> p) {
        String action = p.getOrDefault("action", ""), key = p.getOrDefault("key", ""), game = p.getOrDefault("game", "");
        Map<String, Object> data;
        if (action.equals("state")) {
            if (key.isEmpty()) {
                throw new Fail(400, "THERE_IS_NO_SESSION_KEY", "Не передан ключ игровой сессии");
            }
            u.rounds.put(key, new Round(game));
            data = obj("balance", u.balance());
        } else {
            Round rd = u.rounds.get(key);
            if (rd == null || !rd.game.equals(game)) {
                throw new Fail(400, "THERE_IS_NO_SESSION_KEY", "Игровая сессия не найдена");
            }
            Pkg pk = pkg(game);
            int lines = Math.max(1, Math.min(pk.lines.size(), GameServer.parseInt(p.getOrDefault("lines", ""), 1)));
            double betline;
            try {
                betline = Double.parseDouble(p.getOrDefault("betline", ""));
            } catch (NumberFormatException e) {
                betline = 0;
            }
            data = switch (action) {
                case "spin" -> spin(u, pk, rd, lines, betline);
                case "double" -> doubleUp(u, rd, GameServer.parseInt(p.getOrDefault("card", ""), 0));
                case "door" -> door(u, rd);
                case "safe" -> safe(u, rd);
                case "selectbox" -> box(u, rd);
                case "selectkey" -> key(u, rd, "1".equals(p.get("superkey")));
                case "freegame" -> bonus(rd).cls.contains("FruitBonus") ? fruit(u, pk, rd) : freeSpin(u, pk, rd, lines, betline);
                default -> throw new Fail(400, "game__bad_action", "Неизвестное действие " + action);
            };
        }
        data.put("level", server.levelV1(u));
        data.put("account", server.account(u));
        return data;
    }

    // ---------------------------------------------------------------- spins

    private Map<String, Object> spin(User u, Pkg pk, Round rd, int lines, double betline) {
        double bet = r2(betline * lines);
        if (!(betline > 0)) {
            throw new Fail(400, "validation__bad_bet", "Неверная ставка");
        }
        if (bet > u.balance() + 1e-9) {
            throw new Fail(400, "game__not_enough_money", "Недостаточно средств для ставки");
        }
        u.add(-bet);
        server.wager(u, bet);
        List<Bonus> candidates = pk.bonuses.stream().filter(b -> !b.cls.isEmpty()).toList();
        Spin s = play(pk, pk.elems, true, pk.is("SecretElixir") ? ELIXIR_MAIN : null, candidates, lines, betline, bet);
        double win = r2(s.lineWin + s.scatter + s.special);
        u.add(win);
        rd.reset(win, bet, card());
        Map<String, Object> data = answer(u.balance(), s);
        data.put("cardForDouble", rd.dealer);
        if (s.bonus != null) {
            startBonus(u, pk, rd, s, data);
        }
        return data;
    }

    /** The round's bonus state when the spin's keyword opens it. */
    private void startBonus(User u, Pkg pk, Round rd, Spin s, Map<String, Object> data) {
        Bonus b = s.bonus;
        rd.bonus = b;
        rd.cells = s.cells;
        rd.lives = b.cls.contains("FruitBonus") ? Math.max(1, s.cells - 2) : lives(b, rd.bet);
        rd.spins = rd.spinsPerBonus = b.cls.contains("Fruit2FreeSpin") ? (s.cells == 4 ? 20 : s.cells == 5 ? 50 : 10) : b.spins;
        for (int i = 0; i < rd.barrels.length; i++) {
            rd.barrels[i] = 1 + random.nextInt(4);
        }
        data.put(b.keyword, 1);
        if (pk.is("BookOfRa")) {
            List<Integer> cards = new ArrayList<>();
            for (int e = 0; e < pk.elems.n; e++) {
                if (!b.elements.contains(e)) {
                    cards.add(e);
                }
            }
            rd.card = cards.isEmpty() ? 0 : cards.get(random.nextInt(cards.size()));
            data.put("wild_bonus", rd.card + 1);
        }
        if (b.cls.contains("Sharky")) {
            for (int i = 0; i < Math.min(3, pk.rows); i++) {
                if (s.grid[0][i] == BOAT) {
                    rd.boats.add(new int[]{0, i});
                }
            }
        }
        if (b.keyword.equals("bonusData")) {
            fruit2Steps(u, pk, rd, b, s.cells - 2, data);
        }
    }

    /**
     * A free spin of the round's bonus: the same lines and bet, no bet taken, last:1 on the last one.
     * Its keyword (3+ bonus cells) adds the bonus's spins once per round; Fruit2's bonusData plays its
     * bonus round inside the free spins.
     */
    private Map<String, Object> freeSpin(User u, Pkg pk, Round rd, int lines, double betline) {
        Bonus b = rd.bonus;
        boolean sharky = b.cls.contains("Sharky");
        List<Bonus> candidates = new ArrayList<>(rd.retriggered ? List.of() : List.of(b));
        Bonus nested = pk.bonus("bonusData");
        if (b.cls.contains("Fruit2FreeSpin") && nested != null && nested != b) {
            candidates.add(nested);
        }
        rd.spins = Math.max(1, rd.spins) - 1;
        double bet = r2(betline * lines);
        Elems elems = sharky && b.elems != null ? b.elems : pk.elems;
        Spin s = play(pk, elems, !sharky, pk.is("SecretElixir") ? ELIXIR_BONUS : null, candidates, lines, betline, bet);
        double free = 0;
        if (pk.is("BookOfRa")) {
            int count = 0;
            for (int[] reel : s.grid) {
                for (int e : reel) {
                    count += e == rd.card ? 1 : 0;
                }
            }
            free = pk.prize(rd.card, count);
        }
        List<Integer> chests = sharky ? chests(rd, s.grid, Math.max(1, (int) Math.round(bet))) : List.of();
        double win = r2(s.lineWin + s.scatter + s.special + free + chests.stream().mapToInt(Integer::intValue).sum());
        u.add(win);
        rd.risk = r2(rd.risk + win);
        Map<String, Object> data = answer(u.balance(), s);
        if (s.bonus == b) {
            rd.retriggered = true;
            rd.spins += rd.spinsPerBonus;
            data.put(b.keyword, 1);
        } else if (s.bonus != null) {
            data.put(s.bonus.keyword, 1);
            fruit2Steps(u, pk, rd, b, s.cells - 2, data);
        }
        data.put("last", rd.spins <= 0 ? 1 : 0);
        data.put("free_scores", free);
        if (sharky) {
            data.put("freegame_scores", chests);
        }
        return data;
    }

    /**
     * Draws a grid (redrawn while a bonus shows on more cells than there are reels) and its wins.
     * main: the package's own elements, so scatter and special elements pay as the client counts them.
     */
    private Spin play(Pkg pk, Elems elems, boolean main, int[] coefs, List<Bonus> candidates, int lines, double betline, double bet) {
        Spin s = new Spin();
        for (int tries = 0; tries < 20; tries++) {
            s.grid = draw(pk, elems, coefs == null ? elems.n : Math.min(elems.n, ELIXIR_ORDINARY));
            if (coefs != null && pk.rolls >= 5) {
                for (int row = 0; row < Math.min(3, pk.rows); row++) {
                    s.grid[4][row] = -1 - coefs[random.nextInt(coefs.length)];
                }
            }
            int most = 0;
            for (Bonus b : pk.bonuses) {
                most = Math.max(most, count(s.grid, b.elements));
            }
            if (most <= pk.rolls) {
                break;
            }
        }
        for (int[] reel : s.grid) {
            for (int e : reel) {
                s.symbols.add(e < 0 ? -e : e + 1);
            }
        }
        for (int l = 0; l < Math.min(lines, pk.lines.size()); l++) {
            int[] rows = pk.lines.get(l);
            int first = s.grid[0][rows[0]], count = 1;
            if (first < 0 || main && (pk.scatter.contains(first) || pk.special.contains(first))) {
                continue;
            }
            while (count < pk.rolls && s.grid[count][rows[count]] == first) {
                count++;
            }
            int multiplier = pk.rolls >= 5 && s.grid[4][rows[4]] < 0 ? Math.max(1, -1 - s.grid[4][rows[4]]) : 1;
            double win = count >= 3 ? r2(pk.prize(first, count) * betline * multiplier) : 0;
            if (win > 0) {
                s.scores.add(win);
                s.winLines.add(l + 1);
                s.lengths.add(String.valueOf(count));
                s.lineWin = r2(s.lineWin + win);
            }
        }
        if (main) {
            for (int e : pk.scatter) {
                s.scatter = r2(s.scatter + pk.prize(e, count(s.grid, Set.of(e))) * bet);
            }
            for (int e : pk.special) {
                s.special += pk.prize(e, count(s.grid, Set.of(e)));
            }
        }
        for (Bonus b : candidates) {
            int cells = count(s.grid, b.elements);
            if (cells >= 3) {
                s.bonus = b;
                s.cells = cells;
                break;
            }
        }
        return s;
    }

    /** Random elements per reel: only those allowed on the reel, each non-repeating one once per reel. */
    private int[][] draw(Pkg pk, Elems elems, int limit) {
        int[][] grid = new int[pk.rolls][pk.rows];
        for (int r = 0; r < pk.rolls; r++) {
            List<Integer> allowed = new ArrayList<>(), all = new ArrayList<>();
            for (int e = 0; e < limit; e++) {
                all.add(e);
                if (elems.allowed.get(e).isEmpty() || elems.allowed.get(e).contains(r)) {
                    allowed.add(e);
                }
            }
            List<Integer> reel = allowed.isEmpty() ? all : allowed, used = new ArrayList<>();
            for (int row = 0; row < pk.rows; row++) {
                List<Integer> fresh = reel.stream().filter(e -> elems.canRepeat.get(e) || !used.contains(e)).toList();
                List<Integer> choice = fresh.isEmpty() ? reel : fresh;
                int e = choice.get(random.nextInt(choice.size()));
                used.add(e);
                grid[r][row] = e;
            }
        }
        return grid;
    }

    private static int count(int[][] grid, Set<Integer> elements) {
        int n = 0;
        for (int[] reel : grid) {
            for (int e : reel) {
                n += elements.contains(e) ? 1 : 0;
            }
        }
        return n;
    }

    private static Map<String, Object> answer(double balance, Spin s) {
        Map<String, Object> data = obj("balance", balance, "symbols", s.symbols, "scores", s.scores,
                "winLines", s.winLines, "winLinesLenght", s.lengths);
        if (s.scatter > 0) {
            data.put("scatter_win", s.scatter);
        }
        return data;
    }

    /**
     * Sharky's boats: each free spin moves them one reel right; a boat past the last reel or on a shark
     * is gone; a boat shows up in reel 1 (rows 0-2) for each boat symbol there. Every chest around a
     * boat (centre, bottom, left-bottom, left, left-top, top, right-top, right, right-bottom) pays.
     */
    private List<Integer> chests(Round rd, int[][] grid, int score) {
        for (int[] boat : rd.boats) {
            boat[0]++;
        }
        rd.boats.removeIf(boat -> boat[0] >= grid.length || grid[boat[0]][boat[1]] == SHARK);
        for (int i = 0; i < Math.min(3, grid[0].length); i++) {
            if (grid[0][i] == BOAT) {
                rd.boats.add(new int[]{0, i});
            }
        }
        List<Integer> found = new ArrayList<>();
        int[][] around = {{0, 0}, {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}, {0, -1}, {1, -1}, {1, 0}, {1, 1}};
        for (int[] boat : rd.boats) {
            for (int[] d : around) {
                int x = boat[0] + d[0], y = boat[1] + d[1];
                if (x >= 0 && x < grid.length && y >= 0 && y < grid[0].length && grid[x][y] == CHEST) {
                    found.add(score);
                }
            }
        }
        return found;
    }

    // ---------------------------------------------------------------- double

    /** card 0: red/black, won half the time; card 1-4: the player's card against the dealer's by rank. */
    private Map<String, Object> doubleUp(User u, Round rd, int card) {
        if (card <= 0) {
            boolean win = random.nextBoolean();
            settle(u, rd, win ? 1 : -1);
            return obj("balance", u.balance(), "win", win ? 1 : 0);
        }
        int dealer = rd.dealer >= 2 ? rd.dealer : card();
        int[] cards = new int[5];
        Set<Integer> used = new HashSet<>(Set.of(dealer));
        for (int i = 1; i < 5; i++) {
            do {
                cards[i] = card();
            } while (!used.add(cards[i]));
        }
        cards[0] = card();
        int outcome = Integer.compare((cards[Math.min(card, 4)] - 2) % 13, (dealer - 2) % 13);
        settle(u, rd, outcome);
        if (outcome >= 0) {
            rd.dealer = cards[0];
        }
        return obj("balance", u.balance(), "win", outcome >= 0 ? 1 : 0, "cards", cards);
    }

    /** Win: the risked amount is paid again and doubled; loss: it is taken back; tie: nothing changes. */
    private static void settle(User u, Round rd, int outcome) {
        if (outcome > 0) {
            u.add(rd.risk);
            rd.risk = r2(rd.risk * 2);
        } else if (outcome < 0) {
            u.add(-Math.min(rd.risk, u.balance()));
            rd.risk = 0;
        }
    }

    /** A card code: suit * 13 + rank + 2, no joker. */
    private int card() {
        return 2 + random.nextInt(52);
    }

    // ---------------------------------------------------------------- pick bonuses

    private static Bonus bonus(Round rd) {
        if (rd.bonus == null) {
            throw new Fail(400, "game__no_bonus", "Бонусная игра не начата");
        }
        return rd.bonus;
    }

    /** Pays coef x the triggering spin's bet; the amount is added to what the player may double. */
    private double pay(User u, Round rd, double coef) {
        double score = r2(coef * rd.bet);
        u.add(score);
        rd.risk = r2(rd.risk + score);
        return score;
    }

    /** The door game after a safe game: one pick, lost a third of the time, else coef 2, 3 or 5. */
    private Map<String, Object> door(User u, Round rd) {
        bonus(rd);
        int coef = random.nextInt(3) == 0 ? 0 : DOOR_COEFS[random.nextInt(DOOR_COEFS.length)];
        return obj("scores", pay(u, rd, coef), "balance", u.balance(), "coef", coef);
    }

    /**
     * A safe game's lives as its client plays them: the climber's and the island's clients end their pick
     * stage on the first empty pick, the gnome's too unless its umbrella (a bet of BET4LIFE or more) takes
     * it; the others play the lifes sent, 2.
     */
    private static int lives(Bonus b, double bet) {
        if (b.cls.contains("RockClimber") || b.cls.contains("Island")) {
            return 1;
        }
        return b.cls.contains("Gnome") && bet < BET4LIFE ? 1 : 2;
    }

    /**
     * Safe-type games: lives(); a pick loses a life a quarter of the time (coef 0), else pays coef
     * 1-5; once as many picks as the settings offer (default 5) are made with a life left, startDoor:1
     * where the settings offer a door stage. The round closes when the lives are gone or the picks are
     * made without a door stage.
     * Pirate: the barrel and chest games by the bonus class; the chest game shows a chest per chest
     * symbol and ends by itself only when all the chests its settings offer are open, so the last of
     * fewer chests is empty.
     */
    private Map<String, Object> safe(User u, Round rd) {
        Bonus b = bonus(rd);
        if (b.cls.contains("PirateBarrel")) {
            int dice = 1 + random.nextInt(6);
            rd.pos = (rd.pos + dice) % rd.barrels.length;
            Integer symbol = rd.opened.add(rd.pos) ? rd.barrels[rd.pos] : null;
            return obj("dice", dice, "symbol", symbol, "scores", pay(u, rd, symbol == null ? 0 : symbol),
                    "lifes", symbol == null ? 0 : 1, "balance", u.balance());
        }
        rd.picks++;
        boolean lose = random.nextInt(4) == 0 || b.cls.contains("PirateChest") && rd.picks >= rd.cells && rd.cells < b.doors;
        int coef = lose ? 0 : 1 + random.nextInt(5);
        if (b.cls.contains("PirateChest")) {
            return obj("scores", pay(u, rd, coef), "coef", lose ? null : coef, "lifes", lose ? 0 : 1, "balance", u.balance());
        }
        rd.lives = Math.max(0, rd.lives - (lose ? 1 : 0));
        boolean done = rd.lives > 0 && rd.picks >= b.doors;
        if (rd.lives == 0 || done && !b.doorStage) {
            rd.bonus = null;
        }
        return obj("scores", pay(u, rd, coef), "lifes", rd.lives,
                "startDoor", done && b.doorStage ? 1 : 0, "balance", u.balance(), "coef", coef);
    }

    /** Garage boxes: item 0 (a quarter of the time) ends the game, else item 1-8 pays coef 1-5. */
    private Map<String, Object> box(User u, Round rd) {
        Bonus b = bonus(rd);
        rd.picks++;
        boolean lose = random.nextInt(4) == 0;
        int coef = lose ? 0 : 1 + random.nextInt(5);
        return obj("lifes", lose ? 0 : Math.max(0, b.doors - rd.picks), "scores", pay(u, rd, coef), "balance", u.balance(),
                "item", lose ? 0 : 1 + random.nextInt(8), "coef", coef);
    }

    /** Garage keys: a pick finds nothing a quarter of the time (score 0); the super key always wins x10. */
    private Map<String, Object> key(User u, Round rd, boolean superKey) {
        Bonus b = bonus(rd);
        rd.picks++;
        boolean lose = !superKey && random.nextInt(4) == 0;
        int coef = lose ? 0 : superKey ? 10 : 1 + random.nextInt(5);
        return obj("lifes", lose ? 0 : Math.max(0, b.doors - rd.picks), "scores", pay(u, rd, coef), "balance", u.balance(), "coef", coef);
    }

    /**
     * Fruit: one symbol per small reel and a target on the 26-fruit ring; the ring fruit's element pays
     * once per reel showing it, else a life is lost (lives start at bonus cells - 2).
     */
    private Map<String, Object> fruit(User u, Pkg pk, Round rd) {
        Bonus b = bonus(rd);
        int[] mid = new int[b.ringRolls];
        int shift = random.nextInt(RING), hits = 0;
        for (int i = 0; i < mid.length; i++) {
            mid[i] = 1 + random.nextInt(pk.elems.n);
            hits += b.ring[shift] > 0 && mid[i] == b.ring[shift] ? 1 : 0;
        }
        double score = pay(u, rd, hits);
        if (hits == 0) {
            rd.lives = Math.max(0, rd.lives - 1);
        }
        return obj("balance", u.balance(), "lifes", rd.lives, "midSymbols", mid, "scores", score, "shift", shift);
    }

    /**
     * Fruit2's bonus round, played out in the spin answer (bonusData): steps until the lives (3, 4, 5
     * bonus symbols: 1, 2, 3) are used up; a step that wins nothing on an exit offset costs a life.
     * The steps' wins are credited now, but the answer's balance leaves them out (the client adds them).
     */
    private void fruit2Steps(User u, Pkg pk, Round rd, Bonus b, int lives, Map<String, Object> data) {
        Bonus ringBonus = b.hasRing ? b : pk.bonuses.stream().filter(x -> x.hasRing).findFirst().orElse(b);
        List<Object> steps = new ArrayList<>();
        double sum = 0;
        for (int step = 0; lives > 0; step++) {
            int offset = step < 20 ? random.nextInt(RING) : 0, target = step < 20 ? ringBonus.ring[offset] : 0;
            int[] symbols = new int[ringBonus.ringRolls];
            List<Integer> wins = new ArrayList<>();
            List<Object> scores = new ArrayList<>();
            for (int i = 0; i < symbols.length; i++) {
                symbols[i] = 1 + random.nextInt(pk.elems.n);
                if (target > 0 && symbols[i] == target) {
                    wins.add(i);
                    scores.add(pay(u, rd, 1));
                    sum += rd.bet;
                }
            }
            if (wins.isEmpty() && FRUIT2_EXITS.contains(offset)) {
                lives--;
            }
            steps.add(obj("scores", scores, "symbols", symbols, "winSymbolsPositions", wins, "offset", offset));
        }
        data.put("bonusData", steps);
        data.put("balance", r2(u.balance() - sum));
    }

    // ---------------------------------------------------------------- packages

    /** The game package (GameServer.folder): description.xml and its bonus settings. */
    private Pkg pkg(String id) {
        Pkg pk = pkgs.get(id);
        if (pk != null) {
            return pk;
        }
        File folder = GameServer.folder(dir, id);
        Document d = parse(new File(folder, "description.xml"));
        if (d == null) {
            throw new Fail(404, "game__not_found", "Игра " + id + " не найдена");
        }
        pk = new Pkg();
        Element area = first(d, "rollsarea");
        pk.rolls = area == null ? 5 : num(area, "rollsCount", 5);
        pk.rows = area == null ? 3 : num(area, "elementsPerRoll", 3);
        pk.elems = new Elems(d);
        Element source = first(d, "datasource");
        pk.dataSource = source == null ? "" : source.getAttribute("class");
        TreeMap<Integer, int[]> lines = new TreeMap<>();
        for (Element line : tags(d, "line")) {
            int[] rows = ints(line.getAttribute("rolls"));
            if (rows.length >= pk.rolls) {
                for (int r = 0; r < rows.length; r++) {
                    rows[r] = Math.max(0, Math.min(pk.rows - 1, rows[r]));
                }
                lines.put(num(line, "index", 0), rows);
            }
        }
        pk.lines.addAll(lines.values());
        for (Element c : tags(d, "combination")) {
            int e = num(c, "element", -1);
            pk.prizes.put(e, ints(c.getAttribute("prize")));
            if ("true".equals(c.getAttribute("scatter"))) {
                pk.scatter.add(e);
            }
            if (c.hasAttribute("special")) {
                pk.special.add(e);
            }
        }
        for (Element be : tags(d, "bonus")) {
            Bonus b = new Bonus();
            b.keyword = be.getAttribute("keyword");
            b.cls = be.getAttribute("class");
            for (int e : ints(be.getAttribute("elements"))) {
                b.elements.add(e);
            }
            Document s = be.getAttribute("settings").isEmpty() ? null : parse(new File(folder, "bonus/" + be.getAttribute("settings")));
            if (s != null) {
                settings(b, s);
            }
            pk.bonuses.add(b);
        }
        if (pk.elems.n == 0 || pk.lines.isEmpty()) {
            throw new Fail(500, "game__bad_package", "Пакет игры " + id + " неполон");
        }
        pkgs.put(id, pk);
        return pk;
    }

    /** From a bonus settings file: spins, the number of picks, a door stage, the fruit ring and a bonus element set. */
    private static void settings(Bonus b, Document s) {
        Element root = first(s, "bonus");
        if (root != null) {
            b.spins = num(root, "spins", 10);
        }
        for (String tag : DOOR_TAGS) {
            if (s.getElementsByTagName(tag).getLength() > 0) {
                b.doors = s.getElementsByTagName(tag).getLength();
                break;
            }
        }
        for (String tag : DOOR_STAGE_TAGS) {
            b.doorStage |= s.getElementsByTagName(tag).getLength() > 0;
        }
        Map<Integer, Integer> mapping = new HashMap<>();
        for (Element m : tags(s, "mapping")) {
            mapping.put(num(m, "line", -1), num(m, "element", 0));
        }
        int index = 0;
        for (Element line : tags(s, "line")) {
            int[] fruits = ints(line.getAttribute("fruits"));
            int max = "false".equals(line.getAttribute("vertical")) ? 8 : 5;
            for (int i = 0; i < fruits.length; i++, index++) {
                int position = "true".equals(line.getAttribute("reverse")) ? index - i + (max - i - 1) : index;
                if (position >= 0 && position < RING) {
                    b.ring[position] = mapping.getOrDefault(fruits[i], 0);
                    b.hasRing = true;
                }
            }
        }
        Element area = first(s, "rollsarea");
        b.ringRolls = area == null ? 5 : num(area, "rollsCount", 5);
        if (first(s, "elements") != null) {
            b.elems = new Elems(s);
        }
    }

    private static Document parse(File f) {
        try {
            return f.isFile() ? DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f) : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static List<Element> tags(Document d, String name) {
        List<Element> list = new ArrayList<>();
        NodeList nodes = d.getElementsByTagName(name);
        for (int i = 0; i < nodes.getLength(); i++) {
            list.add((Element) nodes.item(i));
        }
        return list;
    }

    private static Element first(Document d, String name) {
        List<Element> list = tags(d, name);
        return list.isEmpty() ? null : list.get(0);
    }

    private static int num(Element e, String name, int def) {
        return GameServer.parseInt(e.getAttribute(name), def);
    }

    private static int[] ints(String s) {
        String t = s.trim();
        return t.isEmpty() ? new int[0] : Arrays.stream(t.split("[,\\s]+")).mapToInt(Integer::parseInt).toArray();
    }
}

// Replacement server for the app's backend, which can't be had (a stand-in for development and tests).
package com.garlero.banma.server;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * State and answers of the replacement server (see {@link BanmaServer}), a stand-in for the app's
 * backend, which can't be had. All state lives in memory and starts from the data file
 * {@code banma-server/data.json} at every start and {@link #reset()}; uploads go to a temporary
 * folder. The keys of every answer are the field names of the app's model beans.
 */
public class Store {

    static final String AGREEMENT = "欢迎使用游戏社区。本页面由替代服务器提供，用于开发和测试。\n"
            + "1. 请文明发言，尊重其他玩家。\n2. 上传的图片和发表的内容由你自己负责。\n3. 我们会妥善保管你的账号信息。";

    private static final int NOT_LOGIN = 1001;
    private static final int FAIL = 2;
    private static final int PAGE = 10;

    /** An answer with a code other than 1; its message is shown to the user. */
    public static class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;

        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A file part of a multipart request. */
    public static class Part {
        final String filename;
        final String type;
        final byte[] bytes;

        Part(String filename, String type, byte[] bytes) {
            this.filename = filename;
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** A file served under {@code /files/}. */
    public static class FileData {
        final String type;
        final byte[] bytes;

        FileData(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    // ---- the data file's records (field names are its keys); they are also the live state ----

    static class Data {
        List<Tag> tags;
        List<Game> games;
        Recommend recommend;
        int new_game_count;
        List<User> users;
        List<Review> reviews;
        List<Comment> comments;
        List<Notice> notices;
        String welcome_notice;
        Version version;
    }

    static class Tag {
        int id;
        String name;
        boolean hot;
    }

    static class Game {
        int id;
        String name;
        String english_name;
        String icon;
        String release_date;
        List<Integer> tag_ids = new ArrayList<>();
        String developers;
        String intro;
        int download_count;
        String package_name;
        List<Download> downloads = new ArrayList<>();
        List<String> images = new ArrayList<>();
        Video video;
    }

    static class Video {
        String url;
        String image;
    }

    static class Download {
        String name;
        String url;
    }

    static class Recommend {
        List<Banner> banners = new ArrayList<>();
        List<Integer> grid = new ArrayList<>();
    }

    static class Banner {
        int game_id;
        String image;
    }

    static class User {
        String id;
        String phone;
        String password;
        int platform;
        String uid;
        String name = "";
        String avatar = "";
        String intro = "";
        String vip_title = "";
        List<Integer> favorites = new ArrayList<>();
        List<Integer> played = new ArrayList<>();
        String device_token;
    }

    static class Image {
        String id;
        String url;
        int width;
        int height;
    }

    static class Review {
        int id;
        int game_id;
        String user_id;
        String rating;
        String content;
        List<Image> images = new ArrayList<>();
        String client;
        long post_ago;
        long post_time;
        List<String> liked_by = new ArrayList<>();
    }

    static class Comment {
        int id;
        int review_id;
        String user_id;
        int reply_to_id;
        String to_user_id;
        String content;
        long post_ago;
        long post_time;
    }

    static class Notice {
        int id;
        String user_id = "";
        String content;
        String url = "";
        long created_ago;
        long created_at;
    }

    static class Version {
        int code;
        String name;
        int minCode;
        String badCode;
        String desc;
        String apk;
        long time_ago;
    }

    private final String base;
    private final Path uploadDir;
    private final Gson gson = new Gson();
    private final Random random = new SecureRandom();
    private final Map<String, byte[]> resources = new HashMap<>();

    private Data data;
    private long loadTime;
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> vcodes = new HashMap<>();
    private final Map<String, Image> images = new HashMap<>();
    private int nextUser;
    private int nextReview;
    private int nextComment;
    private int nextNotice;

    public Store(String base, Path uploadDir) {
        this.base = base;
        this.uploadDir = uploadDir;
        reset();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            deleteUploads();
            uploadDir.toFile().delete();
        }));
    }

    /** Throws away all state and uploads and loads the data file again. */
    public synchronized void reset() {
        byte[] json = resource("data.json");
        data = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(json), StandardCharsets.UTF_8), Data.class);
        loadTime = now();
        tokens.clear();
        vcodes.clear();
        images.clear();
        deleteUploads();
        for (Review r : data.reviews) {
            r.post_time = loadTime - r.post_ago;
            for (Image image : r.images) {
                image.url = abs(image.url);
                int[] size = imageSize(fileBytes(image.url));
                image.width = size[0];
                image.height = size[1];
                images.put(image.id, image);
            }
        }
        for (Comment c : data.comments) {
            c.post_time = loadTime - c.post_ago;
            Comment to = c.reply_to_id == 0 ? null : comment(c.reply_to_id);
            c.to_user_id = to == null ? null : to.user_id;
        }
        for (Notice n : data.notices) {
            n.created_at = loadTime - n.created_ago;
        }
        nextUser = data.users.stream().mapToInt(u -> Integer.parseInt(u.id)).max().orElse(0) + 1;
        nextReview = data.reviews.stream().mapToInt(r -> r.id).max().orElse(0) + 1;
        nextComment = data.comments.stream().mapToInt(c -> c.id).max().orElse(0) + 1;
        nextNotice = data.notices.stream().mapToInt(n -> n.id).max().orElse(0) + 1;
    }

    private void deleteUploads() {
        try (java.util.stream.Stream<Path> files = Files.list(uploadDir)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.deleteIfExists(file);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public synchronized String getVcode(String mobile, String usage) {
        return vcodes.get(mobile + "|" + usage);
    }

    /** Answers one API call: the result object, or an {@link ApiError}. */
    public synchronized Object call(String api, String token, Map<String, String> form, Map<String, Part> parts, String userAgent) {
        User me = tokens.containsKey(token) ? user(tokens.get(token)) : null;
        switch (api) {
            // accounts
            case "auth/vcode":
                return sendVcode(form);
            case "auth/register":
                return register(form);
            case "auth/login":
                return login(form);
            case "auth/check-vcode":
                checkVcode(form.get("mobile"), "setpwd", form.get("vcode"));
                return new LinkedHashMap<>();
            case "auth/setpwd":
                return setPassword(form);
            case "auth/qq/login":
                return thirdLogin(2, form);
            case "auth/weibo/login":
                return thirdLogin(3, form);
            case "auth/weixin/login":
                return thirdLogin(4, form);
            case "push/register":
                need(me).device_token = form.get("device_token");
                return new LinkedHashMap<>();
            case "user/info":
                return userJson(existingUser(form.get("user_id")), null);
            case "user/edit-profile":
                return editProfile(need(me), token, form, parts);
            case "user/stats":
                return stats(need(me));
            case "user/new-notice":
                return newNotice(me, form);
            // games
            case "tag/list":
                return data.tags.stream().map(this::tagJson).collect(Collectors.toList());
            case "game/list":
                return gameList(me, form);
            case "game/search":
                return search(me, form);
            case "game/details":
                return gameJson(existingGame(form.get("game_id")), me, true);
            case "game/hot_tags":
                return hotTags(me);
            case "game/popular":
                return gamesJson(sorted(data.games, 3), me);
            case "recommend/list":
                return recommend();
            case "game/installed_games":
                return installed(me, form);
            case "game/favor":
                return favor(need(me), form, true);
            case "game/disfavor":
                return favor(need(me), form, false);
            case "user/favorites":
                return page(games(need(me).favorites), form.get("last_id"), PAGE, "game_list", g -> gameJson(g, me, false));
            case "game/played-list":
                return page(games(existingUser(form.get("user_id")).played), form.get("last_id"), PAGE, "game_list",
                        g -> gameJson(g, me, false));
            case "game/sync-played":
                return syncPlayed(need(me), form);
            case "game/detach-played":
                need(me).played.removeAll(ids(form.get("game_ids")));
                return new LinkedHashMap<>();
            // reviews and comments
            case "review/list":
                return page(newest(reviewsOf(existingGame(form.get("game_id")).id)), form.get("last_id"), PAGE, "review_list",
                        r -> reviewJson(r, me, false));
            case "review/detail":
                return reviewJson(existingReview(form.get("review_id")), me, true);
            case "review/commit":
                return commitReview(need(me), form, userAgent);
            case "review/delete":
                return deleteReviews(need(me), form);
            case "review/like":
                return like(need(me), form, true);
            case "review/dislike":
                return like(need(me), form, false);
            case "user/reviews":
                User author = existingUser(form.get("user_id"));
                return page(newest(filter(data.reviews, r -> r.user_id.equals(author.id))), form.get("last_id"), PAGE,
                        "review_list", r -> reviewJson(r, me, true));
            case "comment/list":
                return comments(form);
            case "comment/commit":
                return commitComment(need(me), form);
            case "comment/delete":
                return deleteComments(need(me), form);
            case "comment/list-on-me":
                User onMe = need(me);
                return page(newestComments(filter(data.comments, c -> !c.user_id.equals(onMe.id) && (onMe.id.equals(c.to_user_id)
                        || onMe.id.equals(reviewAuthorOf(c))))), form.get("last_id"), PAGE, "message_list", this::messageCommentJson);
            case "comment/list-by-me":
                User byMe = need(me);
                return page(newestComments(filter(data.comments, c -> c.user_id.equals(byMe.id))), form.get("last_id"), PAGE,
                        "message_list", this::messageCommentJson);
            // messages
            case "message/list":
                return page(notices(me), form.get("last_id"), PAGE, "message_list", this::noticeJson);
            case "message/detail":
                return messageDetail(me, form);
            // files
            case "image/upload":
                return upload(need(me), parts);
            default:
                throw new ApiError(404, "接口不存在");
        }
    }

    // ---- accounts ----

    private Object sendVcode(Map<String, String> form) {
        String mobile = required(form, "mobile", "请输入手机号");
        String usage = form.get("usage");
        if ("register".equals(usage)) {
            if (userByPhone(mobile) != null) {
                throw new ApiError(FAIL, "该手机号已注册");
            }
        } else if ("setpwd".equals(usage)) {
            if (userByPhone(mobile) == null) {
                throw new ApiError(FAIL, "该手机号未注册");
            }
        } else {
            throw new ApiError(FAIL, "参数错误");
        }
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        vcodes.put(mobile + "|" + usage, code);
        // The stand-in for the text message.
        System.out.println("[banma-server] verification code for " + mobile + " (" + usage + "): " + code);
        return new LinkedHashMap<>();
    }

    private void checkVcode(String mobile, String usage, String code) {
        if (mobile == null || code == null || !code.equals(vcodes.get(mobile + "|" + usage))) {
            throw new ApiError(FAIL, "验证码错误");
        }
    }

    private Object register(Map<String, String> form) {
        String mobile = required(form, "mobile", "请输入手机号");
        String password = required(form, "password", "请输入密码");
        if (userByPhone(mobile) != null) {
            throw new ApiError(FAIL, "该手机号已注册");
        }
        checkVcode(mobile, "register", form.get("vcode"));
        vcodes.remove(mobile + "|register");
        User user = newUser(1);
        user.phone = mobile;
        user.password = password;
        return userJson(user, newToken(user));
    }

    private Object login(Map<String, String> form) {
        String mobile = required(form, "mobile", "请输入手机号");
        User user = userByPhone(mobile);
        if (user == null) {
            throw new ApiError(FAIL, "该手机号未注册");
        }
        if (!user.password.equals(form.get("password"))) {
            throw new ApiError(FAIL, "密码错误");
        }
        return userJson(user, newToken(user));
    }

    private Object setPassword(Map<String, String> form) {
        String mobile = required(form, "mobile", "请输入手机号");
        String password = required(form, "password", "请输入密码");
        User user = userByPhone(mobile);
        if (user == null) {
            throw new ApiError(FAIL, "该手机号未注册");
        }
        checkVcode(mobile, "setpwd", form.get("vcode"));
        vcodes.remove(mobile + "|setpwd");
        user.password = password;
        return new LinkedHashMap<>();
    }

    private Object thirdLogin(int platform, Map<String, String> form) {
        String uid = required(form, "uid", "授权失败");
        User user = null;
        for (User u : data.users) {
            if (u.platform == platform && uid.equals(u.uid)) {
                user = u;
            }
        }
        if (user == null) {
            user = newUser(platform);
            user.uid = uid;
            user.name = form.getOrDefault("name", "");
            user.avatar = form.getOrDefault("iconurl", "");
        }
        return userJson(user, newToken(user));
    }

    private User newUser(int platform) {
        User user = new User();
        user.id = String.valueOf(nextUser++);
        user.platform = platform;
        data.users.add(user);
        Notice welcome = new Notice();
        welcome.id = nextNotice++;
        welcome.user_id = user.id;
        welcome.content = data.welcome_notice;
        welcome.created_at = now();
        data.notices.add(welcome);
        return user;
    }

    private String newToken(User user) {
        String token = String.format(Locale.US, "%016x%016x", random.nextLong(), random.nextLong());
        tokens.put(token, user.id);
        return token;
    }

    private Object editProfile(User me, String token, Map<String, String> form, Map<String, Part> parts) {
        Part avatar = parts.get("avatar");
        if (avatar != null) {
            me.avatar = store(avatar).url;
        } else if (form.containsKey("nickname")) {
            String name = form.get("nickname").trim();
            if (name.isEmpty()) {
                throw new ApiError(FAIL, "昵称不能为空");
            }
            me.name = name;
        } else if (form.containsKey("intro")) {
            me.intro = form.get("intro").trim();
        } else {
            throw new ApiError(FAIL, "参数错误");
        }
        return userJson(me, token);
    }

    private Object stats(User me) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("played_count", games(me.played).size());
        m.put("favored_count", games(me.favorites).size());
        return m;
    }

    /** A guest has nothing new (the "mine" tab asks whether signed in or not). */
    private Object newNotice(User me, Map<String, String> form) {
        Map<String, Object> m = new LinkedHashMap<>();
        if (me == null) {
            m.put("new_comment", 0);
            m.put("new_message", 0);
            return m;
        }
        long since = parseLong(form.get("last_msg_time"), -1);
        boolean message = notices(me).stream().anyMatch(n -> n.created_at > since);
        boolean comment = data.comments.stream().anyMatch(c -> !c.user_id.equals(me.id) && c.post_time > since
                && (me.id.equals(c.to_user_id) || me.id.equals(reviewAuthorOf(c))));
        m.put("new_comment", comment ? 1 : 0);
        m.put("new_message", message ? 1 : 0);
        return m;
    }

    // ---- games ----

    private Object gameList(User me, Map<String, String> form) {
        int tagId = (int) parseLong(form.get("tag_id"), 0);
        int order = (int) parseLong(form.get("order_by"), 1);
        int limit = (int) parseLong(form.get("limit"), PAGE);
        List<Game> games = filter(data.games, g -> tagId == 0 || g.tag_ids.contains(tagId));
        return page(sorted(games, order), form.get("last_id"), limit > 0 ? limit : PAGE, "game_list", g -> gameJson(g, me, false));
    }

    /** order_by: 1/2 release time down/up, 3/4 popularity (downloads) down/up, 5/6 rating down/up. */
    private List<Game> sorted(List<Game> games, int order) {
        Comparator<Game> by;
        if (order == 3 || order == 4) {
            by = Comparator.comparingInt(g -> g.download_count);
        } else if (order == 5 || order == 6) {
            by = Comparator.comparingDouble(g -> Double.parseDouble(rating(g)));
        } else {
            by = Comparator.comparing(g -> g.release_date == null ? "" : g.release_date);
        }
        if (order % 2 == 1) {
            by = by.reversed();
        }
        List<Game> list = new ArrayList<>(games);
        list.sort(by.thenComparingInt(g -> g.id));
        return list;
    }

    private Object search(User me, Map<String, String> form) {
        String keyword = form.getOrDefault("keyword", "").trim().toLowerCase(Locale.ROOT);
        if (keyword.isEmpty()) {
            throw new ApiError(FAIL, "请输入关键词");
        }
        List<Game> found = filter(data.games, g -> contains(g.name, keyword) || contains(g.english_name, keyword)
                || contains(g.developers, keyword) || g.tag_ids.stream().anyMatch(t -> contains(tag(t).name, keyword)));
        return page(sorted(found, 3), form.get("last_id"), PAGE, "game_list", g -> gameJson(g, me, false));
    }

    private Object hotTags(User me) {
        Map<String, Object> m = new LinkedHashMap<>();
        List<Game> newest = sorted(data.games, 1);
        m.put("new_game_tag_list", gamesJson(newest.subList(0, Math.min(data.new_game_count, newest.size())), me));
        List<Object> hot = new ArrayList<>();
        for (Tag tag : data.tags) {
            if (tag.hot) {
                Map<String, Object> t = tagJson(tag);
                List<Game> games = sorted(filter(data.games, g -> g.tag_ids.contains(tag.id)), 3);
                t.put("game_list", gamesJson(games.subList(0, Math.min(10, games.size())), me));
                hot.add(t);
            }
        }
        m.put("hot_game_tag_list", hot);
        return m;
    }

    private Object recommend() {
        List<Object> top = new ArrayList<>();
        for (Banner b : data.recommend.banners) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", b.game_id);
            m.put("image", abs(b.image));
            top.add(m);
        }
        List<Object> grid = new ArrayList<>();
        for (Game g : games(data.recommend.grid)) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("game_id", g.id);
            m.put("name", g.name);
            m.put("icon", abs(g.icon));
            m.put("rating", rating(g));
            grid.add(m);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("recommend_top_list", top);
        m.put("game_list", grid);
        return m;
    }

    private Object installed(User me, Map<String, String> form) {
        List<String> names = new ArrayList<>();
        for (String name : form.getOrDefault("package_names", "").split(",")) {
            if (!name.trim().isEmpty()) {
                names.add(name.trim());
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("game_list", gamesJson(filter(data.games, g -> !isEmpty(g.package_name) && names.contains(g.package_name)), me));
        m.put("last_id", "0");
        return m;
    }

    private Object favor(User me, Map<String, String> form, boolean favor) {
        Game game = existingGame(form.get("game_id"));
        me.favorites.remove(Integer.valueOf(game.id));
        if (favor) {
            me.favorites.add(0, game.id);
        }
        return new LinkedHashMap<>();
    }

    private Object syncPlayed(User me, Map<String, String> form) {
        List<Integer> ids = ids(form.get("game_ids"));
        Collections.reverse(ids);
        for (Integer id : ids) {
            if (game(id) != null) {
                me.played.remove(id);
                me.played.add(0, id);
            }
        }
        return new LinkedHashMap<>();
    }

    // ---- reviews and comments ----

    private Object commitReview(User me, Map<String, String> form, String userAgent) {
        Game game = existingGame(form.get("game_id"));
        String content = form.getOrDefault("content", "").trim();
        if (content.isEmpty()) {
            throw new ApiError(FAIL, "请输入回财记内容");
        }
        String rating = form.get("rating");
        if (rating != null) {
            long value = parseLong(rating, -1);
            if (value < 0 || value > 10) {
                throw new ApiError(FAIL, "评分不正确");
            }
            rating = String.valueOf(value);
        }
        List<Image> pictures = new ArrayList<>();
        for (String token : form.getOrDefault("img_tokens", "").split(",")) {
            if (!token.trim().isEmpty()) {
                Image image = images.get(token.trim());
                if (image == null) {
                    throw new ApiError(FAIL, "图片已失效，请重新上传");
                }
                pictures.add(image);
            }
        }
        Review review = null;
        for (Review r : data.reviews) {
            if (r.game_id == game.id && r.user_id.equals(me.id)) {
                review = r;
            }
        }
        if (review == null) {
            review = new Review();
            review.id = nextReview++;
            review.game_id = game.id;
            review.user_id = me.id;
            data.reviews.add(review);
        }
        review.rating = rating;
        review.content = content;
        review.images = pictures;
        review.client = client(userAgent);
        review.post_time = now();
        return new LinkedHashMap<>();
    }

    private Object deleteReviews(User me, Map<String, String> form) {
        List<Review> reviews = new ArrayList<>();
        for (Integer id : ids(form.get("review_ids"))) {
            Review review = existingReview(String.valueOf(id));
            if (!review.user_id.equals(me.id)) {
                throw new ApiError(FAIL, "只能删除自己的回财记");
            }
            reviews.add(review);
        }
        for (Review review : reviews) {
            data.reviews.remove(review);
            data.comments.removeIf(c -> c.review_id == review.id);
        }
        return new LinkedHashMap<>();
    }

    private Object like(User me, Map<String, String> form, boolean like) {
        Review review = existingReview(form.get("review_id"));
        review.liked_by.remove(me.id);
        if (like) {
            review.liked_by.add(me.id);
        }
        return new LinkedHashMap<>();
    }

    /** Oldest first, ten a page; "goto" (a comment id) answers the page that holds that comment. */
    private Object comments(Map<String, String> form) {
        Review review = existingReview(form.get("review_id"));
        List<Comment> all = filter(data.comments, c -> c.review_id == review.id);
        all.sort(Comparator.comparingInt(c -> c.id));
        String cursor = form.get("last_id");
        if (form.containsKey("goto")) {
            int target = (int) parseLong(form.get("goto"), 0);
            cursor = "";
            for (int i = 0; i < all.size(); i++) {
                if (all.get(i).id == target) {
                    cursor = String.valueOf(i / PAGE * PAGE);
                }
            }
        }
        return page(all, cursor, PAGE, "comment_list", c -> commentJson(c, all.indexOf(c) + 1));
    }

    private Object commitComment(User me, Map<String, String> form) {
        Review review = existingReview(form.get("review_id"));
        String content = form.getOrDefault("content", "").trim();
        if (content.isEmpty()) {
            throw new ApiError(FAIL, "请输入评论内容");
        }
        Comment comment = new Comment();
        int replyTo = (int) parseLong(form.get("reply_to_id"), 0);
        if (replyTo != 0) {
            Comment to = comment(replyTo);
            if (to == null || to.review_id != review.id) {
                throw new ApiError(FAIL, "回复的评论不存在");
            }
            comment.reply_to_id = to.id;
            comment.to_user_id = to.user_id;
        }
        comment.id = nextComment++;
        comment.review_id = review.id;
        comment.user_id = me.id;
        comment.content = content;
        comment.post_time = now();
        data.comments.add(comment);
        return new LinkedHashMap<>();
    }

    private Object deleteComments(User me, Map<String, String> form) {
        List<Comment> comments = new ArrayList<>();
        for (Integer id : ids(form.get("comment_ids"))) {
            Comment comment = comment(id);
            if (comment == null) {
                throw new ApiError(FAIL, "评论不存在");
            }
            if (!comment.user_id.equals(me.id)) {
                throw new ApiError(FAIL, "只能删除自己的评论");
            }
            comments.add(comment);
        }
        data.comments.removeAll(comments);
        return new LinkedHashMap<>();
    }

    // ---- messages and files ----

    /** The notices to everyone, and a signed-in user's own; a guest's messages screen opens on them. */
    private List<Notice> notices(User me) {
        List<Notice> list = filter(data.notices, n -> isEmpty(n.user_id) || me != null && n.user_id.equals(me.id));
        list.sort(Comparator.comparingLong((Notice n) -> n.created_at).thenComparingInt(n -> n.id).reversed());
        return list;
    }

    private Object messageDetail(User me, Map<String, String> form) {
        long id = parseLong(form.get("id"), -1);
        for (Notice n : notices(me)) {
            if (n.id == id) {
                return noticeJson(n);
            }
        }
        throw new ApiError(FAIL, "消息不存在");
    }

    private Object upload(User me, Map<String, Part> parts) {
        Part part = parts.get("image");
        if (part == null) {
            throw new ApiError(FAIL, "请选择图片");
        }
        Image image = store(part);
        images.put(image.id, image);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("token", image.id);
        return m;
    }

    private Image store(Part part) {
        Image image = new Image();
        image.id = String.format(Locale.US, "%016x", random.nextLong());
        String name = part.filename == null ? "" : part.filename.toLowerCase(Locale.ROOT);
        String ext = name.endsWith(".png") ? ".png" : name.endsWith(".gif") ? ".gif" : name.endsWith(".webp") ? ".webp" : ".jpg";
        try {
            Files.write(uploadDir.resolve(image.id + ext), part.bytes);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        image.url = base + "files/upload/" + image.id + ext;
        int[] size = imageSize(part.bytes);
        image.width = size[0];
        image.height = size[1];
        return image;
    }

    /** A file under {@code /files/}: the shipped images and downloads, or an upload; null if none. */
    public synchronized FileData file(String path) {
        byte[] bytes = fileBytes(base + "files/" + path);
        if (bytes == null) {
            return null;
        }
        String type = path.endsWith(".png") ? "image/png" : path.endsWith(".gif") ? "image/gif"
                : path.endsWith(".webp") ? "image/webp" : path.endsWith(".jpg") ? "image/jpeg"
                : path.endsWith(".apk") ? "application/vnd.android.package-archive"
                : path.endsWith(".zip") ? "application/zip" : path.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        return new FileData(type, bytes);
    }

    private byte[] fileBytes(String url) {
        if (url == null || !url.startsWith(base + "files/")) {
            return null;
        }
        String path = url.substring((base + "files/").length());
        if (path.contains("..") || path.contains("\\")) {
            return null;
        }
        if (path.startsWith("upload/")) {
            Path file = uploadDir.resolve(path.substring("upload/".length()));
            try {
                return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            } catch (IOException e) {
                return null;
            }
        }
        return resource("files/" + path);
    }

    /** The version file the app's upgrade check reads. */
    public synchronized Object version() {
        Version v = data.version;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("url", abs(v.apk));
        m.put("minCode", v.minCode);
        m.put("code", v.code);
        m.put("name", v.name);
        m.put("desc", v.desc);
        m.put("badCode", v.badCode);
        m.put("time", loadTime - v.time_ago);
        return m;
    }

    /** Name and intro of the game a share link shows, or null. */
    public synchronized String[] sharePage(String id) {
        Game game = game((int) parseLong(id, -1));
        return game == null ? null : new String[]{game.name, game.intro};
    }

    // ---- answers (keys = the beans' field names) ----

    private Map<String, Object> userJson(User u, String token) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", u.id);
        if (token != null) {
            m.put("token", token);
        }
        m.put("name", u.name == null ? "" : u.name);
        m.put("avatar", u.avatar == null ? "" : abs(u.avatar));
        m.put("intro", u.intro == null ? "" : u.intro);
        m.put("platform", u.platform);
        m.put("vip_title", u.vip_title == null ? "" : u.vip_title);
        return m;
    }

    private Map<String, Object> tagJson(Tag tag) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", tag.id);
        m.put("name", tag.name);
        m.put("game_count", data.games.stream().filter(g -> g.tag_ids.contains(tag.id)).count());
        return m;
    }

    private List<Object> gamesJson(List<Game> games, User me) {
        return games.stream().map(g -> gameJson(g, me, false)).collect(Collectors.toList());
    }

    private Map<String, Object> gameJson(Game g, User me, boolean detail) {
        List<Review> reviews = reviewsOf(g.id);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", g.id);
        m.put("name", g.name);
        m.put("english_name", g.english_name);
        m.put("icon", abs(g.icon));
        m.put("release_date", g.release_date);
        m.put("rating", rating(g));
        m.put("favored", me != null && me.favorites.contains(g.id));
        m.put("tag_list", g.tag_ids.stream().map(id -> tagJson(tag(id))).collect(Collectors.toList()));
        m.put("share_url", base + "share/game?id=" + g.id);
        m.put("intro", g.intro);
        m.put("developers", g.developers);
        m.put("download_count", g.download_count);
        m.put("package_name", g.package_name);
        List<Object> downloads = new ArrayList<>();
        for (Download d : g.downloads) {
            Map<String, Object> dm = new LinkedHashMap<>();
            dm.put("name", d.name);
            // The games share the stand-in files; the query (ignored when served) gives each game's
            // package its own url, as a real catalogue has.
            dm.put("url", abs(d.url) + "?game=" + g.id);
            byte[] bytes = fileBytes(abs(d.url));
            dm.put("size", bytes == null ? 0 : bytes.length);
            downloads.add(dm);
        }
        m.put("download_info_list", downloads);
        m.put("review_count", reviews.size());
        List<Object> pictures = new ArrayList<>();
        for (String url : g.images) {
            int[] size = imageSize(fileBytes(abs(url)));
            Map<String, Object> im = new LinkedHashMap<>();
            im.put("id", "");
            im.put("url", abs(url));
            im.put("width", size[0]);
            im.put("height", size[1]);
            pictures.add(im);
        }
        Map<String, Object> file = new LinkedHashMap<>();
        file.put("images", pictures);
        m.put("file_bean", file);
        if (g.video != null) {
            Map<String, Object> video = new LinkedHashMap<>();
            video.put("url", abs(g.video.url));
            video.put("image", abs(g.video.image));
            m.put("video_info", video);
        }
        int[] stars = new int[6];
        for (Review r : reviews) {
            if (!isEmpty(r.rating)) {
                stars[Math.max(1, Math.min(5, (Integer.parseInt(r.rating) + 1) / 2))]++;
            }
        }
        m.put("star_percent", "1," + stars[1] + ",2," + stars[2] + ",3," + stars[3] + ",4," + stars[4] + ",5," + stars[5]);
        if (detail) {
            Review mine = null;
            List<Review> hot = new ArrayList<>();
            for (Review r : reviews) {
                if (me != null && r.user_id.equals(me.id)) {
                    mine = r;
                } else {
                    hot.add(r);
                }
            }
            hot.sort(Comparator.comparingInt((Review r) -> r.liked_by.size()).thenComparingLong(r -> r.post_time).reversed());
            m.put("my_review", mine == null ? null : reviewJson(mine, me, false));
            m.put("hot_review_list", hot.subList(0, Math.min(3, hot.size())).stream().map(r -> reviewJson(r, me, false))
                    .collect(Collectors.toList()));
        }
        return m;
    }

    private Map<String, Object> reviewJson(Review r, User me, boolean withGame) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", r.id);
        m.put("author", userJson(user(r.user_id), null));
        m.put("rating", isEmpty(r.rating) ? null : r.rating);
        m.put("post_time", r.post_time);
        m.put("content", r.content);
        m.put("image_infos", r.images.stream().map(this::imageJson).collect(Collectors.toList()));
        m.put("client", r.client);
        m.put("like_count", r.liked_by.size());
        m.put("is_like", me != null && r.liked_by.contains(me.id) ? 1 : 0);
        m.put("comment_count", data.comments.stream().filter(c -> c.review_id == r.id).count());
        if (withGame) {
            m.put("game", gameJson(game(r.game_id), me, false));
        }
        return m;
    }

    private Map<String, Object> imageJson(Image image) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", image.id);
        m.put("url", image.url);
        m.put("width", image.width);
        m.put("height", image.height);
        return m;
    }

    private Map<String, Object> commentJson(Comment c, int index) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", c.id);
        m.put("index", index);
        m.put("author", userJson(user(c.user_id), null));
        m.put("to_author", c.to_user_id == null ? null : userJson(user(c.to_user_id), null));
        m.put("content", c.content);
        m.put("post_time", c.post_time);
        return m;
    }

    private Map<String, Object> messageCommentJson(Comment c) {
        Review review = review(c.review_id);
        Comment to = c.reply_to_id == 0 ? null : comment(c.reply_to_id);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", String.valueOf(c.id));
        m.put("author", userJson(user(c.user_id), null));
        m.put("post_time", c.post_time);
        m.put("content", c.content);
        m.put("reply_to_id", c.reply_to_id == 0 ? "" : String.valueOf(c.reply_to_id));
        m.put("reply_to_author", c.to_user_id == null ? null : userJson(user(c.to_user_id), null));
        m.put("reply_to_content", c.reply_to_id == 0 ? "" : to == null ? "该评论已删除" : to.content);
        m.put("review_id", String.valueOf(review.id));
        m.put("review_author", userJson(user(review.user_id), null));
        m.put("review_content", review.content);
        m.put("game_icon", abs(game(review.game_id).icon));
        return m;
    }

    private Map<String, Object> noticeJson(Notice n) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", n.id);
        m.put("content", n.content);
        m.put("url", abs(n.url));
        m.put("created_at", n.created_at);
        return m;
    }

    /** One page of a list: offset cursors, "0" when there is no more. */
    private <T> Map<String, Object> page(List<T> all, String cursor, int size, String key, java.util.function.Function<T, Object> json) {
        int from = (int) Math.max(0, Math.min(parseLong(cursor, 0), all.size()));
        int to = Math.min(all.size(), from + size);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(key, all.subList(from, to).stream().map(json).collect(Collectors.toList()));
        m.put("last_id", to < all.size() ? String.valueOf(to) : "0");
        return m;
    }

    // ---- look-ups ----

    private String rating(Game g) {
        int count = 0;
        int sum = 0;
        for (Review r : reviewsOf(g.id)) {
            if (!isEmpty(r.rating)) {
                count++;
                sum += Integer.parseInt(r.rating);
            }
        }
        return String.format(Locale.US, "%.1f", count == 0 ? 0.0 : (double) sum / count);
    }

    private List<Review> reviewsOf(int gameId) {
        return filter(data.reviews, r -> r.game_id == gameId);
    }

    private List<Review> newest(List<Review> reviews) {
        reviews.sort(Comparator.comparingLong((Review r) -> r.post_time).thenComparingInt(r -> r.id).reversed());
        return reviews;
    }

    private List<Comment> newestComments(List<Comment> comments) {
        comments.sort(Comparator.comparingLong((Comment c) -> c.post_time).thenComparingInt(c -> c.id).reversed());
        return comments;
    }

    private String reviewAuthorOf(Comment c) {
        Review review = review(c.review_id);
        return review == null ? null : review.user_id;
    }

    private List<Game> games(List<Integer> ids) {
        List<Game> list = new ArrayList<>();
        for (Integer id : ids) {
            Game game = game(id);
            if (game != null) {
                list.add(game);
            }
        }
        return list;
    }

    private Game game(int id) {
        for (Game g : data.games) {
            if (g.id == id) {
                return g;
            }
        }
        return null;
    }

    private Game existingGame(String id) {
        Game game = game((int) parseLong(id, -1));
        if (game == null) {
            throw new ApiError(FAIL, "游戏不存在");
        }
        return game;
    }

    private Tag tag(int id) {
        for (Tag t : data.tags) {
            if (t.id == id) {
                return t;
            }
        }
        throw new IllegalStateException("data file: no tag " + id);
    }

    private User user(String id) {
        for (User u : data.users) {
            if (u.id.equals(id)) {
                return u;
            }
        }
        return null;
    }

    private User existingUser(String id) {
        User user = id == null ? null : user(id);
        if (user == null) {
            throw new ApiError(FAIL, "用户不存在");
        }
        return user;
    }

    private User userByPhone(String phone) {
        for (User u : data.users) {
            if (phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    private Review review(int id) {
        for (Review r : data.reviews) {
            if (r.id == id) {
                return r;
            }
        }
        return null;
    }

    private Review existingReview(String id) {
        Review review = review((int) parseLong(id, -1));
        if (review == null) {
            throw new ApiError(FAIL, "记录不存在");
        }
        return review;
    }

    private Comment comment(int id) {
        for (Comment c : data.comments) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    private static User need(User me) {
        if (me == null) {
            throw new ApiError(NOT_LOGIN, "请先登录");
        }
        return me;
    }

    private static String required(Map<String, String> form, String key, String message) {
        String value = form.get(key);
        if (value == null || value.trim().isEmpty()) {
            throw new ApiError(FAIL, message);
        }
        return value.trim();
    }

    private static List<Integer> ids(String csv) {
        List<Integer> ids = new ArrayList<>();
        for (String s : (csv == null ? "" : csv).split(",")) {
            long id = parseLong(s, -1);
            if (id >= 0) {
                ids.add((int) id);
            }
        }
        return ids;
    }

    private static <T> List<T> filter(List<T> list, Predicate<T> keep) {
        return list.stream().filter(keep).collect(Collectors.toCollection(ArrayList::new));
    }

    /** "MANUFACTURER MODEL" from the app's User-Agent "... (MODEL;MANUFACTURER;RELEASE) ", or null. */
    private static String client(String userAgent) {
        if (userAgent == null || userAgent.lastIndexOf('(') < 0 || userAgent.lastIndexOf(')') < userAgent.lastIndexOf('(')) {
            return null;
        }
        String[] parts = userAgent.substring(userAgent.lastIndexOf('(') + 1, userAgent.lastIndexOf(')')).split(";");
        return parts.length < 2 ? null : (parts[1].trim() + " " + parts[0].trim()).trim();
    }

    private static boolean contains(String text, String keyword) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(keyword);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static long parseLong(String s, long fallback) {
        try {
            return s == null ? fallback : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private String abs(String path) {
        return path != null && path.startsWith("/") ? base + path.substring(1) : path;
    }

    private byte[] resource(String name) {
        return resources.computeIfAbsent(name, n -> {
            try (InputStream in = Store.class.getClassLoader().getResourceAsStream("banma-server/" + n)) {
                return in == null ? null : in.readAllBytes();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    /** Width and height of a PNG, JPEG or other image ImageIO reads; 0, 0 if unknown. */
    private static int[] imageSize(byte[] bytes) {
        if (bytes == null) {
            return new int[]{0, 0};
        }
        if (bytes.length > 24 && bytes[0] == (byte) 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G') {
            return new int[]{readInt(bytes, 16), readInt(bytes, 20)};
        }
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes))) {
            Iterator<ImageReader> readers = in == null ? Collections.emptyIterator() : ImageIO.getImageReaders(in);
            if (readers.hasNext()) {
                ImageReader reader = readers.next();
                try {
                    reader.setInput(in);
                    return new int[]{reader.getWidth(0), reader.getHeight(0)};
                } finally {
                    reader.dispose();
                }
            }
        } catch (IOException | RuntimeException e) {
            // not an image ImageIO knows
        }
        return new int[]{0, 0};
    }

    private static int readInt(byte[] b, int at) {
        return ((b[at] & 0xff) << 24) | ((b[at + 1] & 0xff) << 16) | ((b[at + 2] & 0xff) << 8) | (b[at + 3] & 0xff);
    }
}

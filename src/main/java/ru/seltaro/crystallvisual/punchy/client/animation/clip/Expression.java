/*
 * Compiles a text formula into a tree of nodes once, then evaluates that tree as often as needed
 * against a caller-supplied variable lookup. parse runs a recursive-descent Parser over the
 * lower-cased text, one method per precedence level: conditional, then ||, &&, comparisons, + and
 * -, * / %, unary operators, and finally primaries. Each level returns a Node lambda that captures
 * its operand nodes. Evaluation walks those captured nodes and calls the lookup for every variable
 * read, so one Expression can be reused with different variable values. The Parser holds a single
 * cursor, pos, that all its methods advance in turn.
 */
package ru.seltaro.crystallvisual.punchy.client.animation.clip;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.ToDoubleFunction;

/**
 * A small arithmetic expression of the kind keyframe values may hold instead of a number, such as
 * "math.sin(query.anim_time * 90) * 10". It supports numbers, dotted variable names, the four
 * arithmetic operators and %, comparisons, &&, ||, !, the ?: conditional, parentheses and a set of
 * math functions. Trigonometric functions take degrees. Unknown variables read as 0.
 */
public final class Expression {
    /**
     * Root of the node tree. It is built by parse or negate and never changes afterwards, so
     * evaluate can be called repeatedly.
     */
    private final Node root;

    private Expression(Node root) {
        this.root = root;
    }

    /**
     * Returns null for null, blank or unparseable text, and also for a plain number, so the caller
     * reads a number as a value rather than as an expression.
     */
    public static Expression parse(String text) {
        if (text == null) {
            return null;
        }
        String source = text.trim();
        if (source.isEmpty()) {
            return null;
        }
        try {
            // If the text parses as a double, it is reported as "not an expression". Example:
            // "12.5" returns null, while "12.5 + 0" returns an Expression.
            Double.parseDouble(source);
            return null;
        } catch (NumberFormatException ignored) {
        }
        try {
            // The whole text is lower-cased before parsing, so variable names, function names and
            // an "F" number suffix all match case-insensitively. Example: "Math.Sin(Q.Anim_Time)"
            // looks up "query.anim_time".
            Parser parser = new Parser(source.toLowerCase(Locale.ROOT));
            Node node = parser.parseConditional();
            parser.skipSpaces();
            // The parser stops at the first token it cannot use, so leftover text such as the ")"
            // in "1 + 2)" must be rejected here. Otherwise that text would be silently ignored.
            if (!parser.atEnd()) {
                return null;
            }
            return new Expression(node);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Null stays null. Negating twice gives back the original expression.
     */
    public static Expression negate(Expression expr) {
        if (expr == null) {
            return null;
        }
        // Because parseUnary also builds Negation nodes, negating "-x" gives back the node for x
        // rather than wrapping it a second time.
        if (expr.root instanceof Negation negation) {
            return new Expression(negation.inner);
        }
        return new Expression(new Negation(expr.root));
    }

    public double evaluate(ToDoubleFunction<String> variables) {
        // A null lookup makes every variable read as 0. Any NaN or infinite result is replaced
        // with 0. Example: "ln(0)" evaluates to negative infinity, so evaluate returns 0.
        double value = root.eval(variables == null ? name -> 0.0 : variables);
        return Double.isFinite(value) ? value : 0.0;
    }

    private interface Node {
        double eval(ToDoubleFunction<String> variables);
    }

    /**
     * Negation is a named record rather than a lambda so that negate can recognise it and unwrap
     * it.
     */
    private record Negation(Node inner) implements Node {
        @Override
        public double eval(ToDoubleFunction<String> variables) {
            return -inner.eval(variables);
        }
    }

    private static final class Parser {
        private final String text;
        private int pos;

        Parser(String text) {
            this.text = text;
        }

        boolean atEnd() {
            return pos >= text.length();
        }

        void skipSpaces() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }

        /**
         * accept skips whitespace before matching, and it advances pos only on a match. Callers
         * must try longer tokens before their prefixes ("<=" before "<", "??" before "?");
         * otherwise the shorter token would be taken and the rest left behind.
         */
        boolean accept(String token) {
            skipSpaces();
            if (text.startsWith(token, pos)) {
                pos += token.length();
                return true;
            }
            return false;
        }

        void expect(String token) {
            if (!accept(token)) {
                throw new IllegalArgumentException("expected " + token + " at " + pos);
            }
        }

        /**
         * This is the lowest precedence level. The branches recurse into parseConditional, so "a ?
         * b : c ? d : e" groups as "a ? b : (c ? d : e)".
         */
        Node parseConditional() {
            Node condition = parseOr();
            if (accept("??")) {
                Node fallback = parseConditional();
                // "??" returns the left value unless it is exactly 0, and only then evaluates the
                // fallback. Example: "v.x ?? 5" gives 5 when variable.x reads 0, and 3 when it
                // reads 3.
                return v -> {
                    double value = condition.eval(v);
                    return value != 0.0 ? value : fallback.eval(v);
                };
            }
            if (accept("?")) {
                Node whenTrue = parseConditional();
                if (accept(":")) {
                    Node whenFalse = parseConditional();
                    return v -> condition.eval(v) != 0.0 ? whenTrue.eval(v) : whenFalse.eval(v);
                }
                // A "?" with no ":" yields 0 whenever the condition is 0.
                return v -> condition.eval(v) != 0.0 ? whenTrue.eval(v) : 0.0;
            }
            return condition;
        }

        Node parseOr() {
            Node left = parseAnd();
            while (accept("||")) {
                // left is reassigned in the loop, so the current value is copied into l for the
                // lambda to capture. This keeps chains left-associative: "a || b || c" becomes "(a
                // || b) || c".
                Node l = left;
                Node r = parseAnd();
                // Both logical operators short-circuit through Java's || and &&, and they always
                // produce 1 or 0, never an operand's value. Example: "2 || 0" gives 1.
                left = v -> (l.eval(v) != 0.0 || r.eval(v) != 0.0) ? 1.0 : 0.0;
            }
            return left;
        }

        Node parseAnd() {
            Node left = parseComparison();
            while (accept("&&")) {
                Node l = left;
                Node r = parseComparison();
                left = v -> (l.eval(v) != 0.0 && r.eval(v) != 0.0) ? 1.0 : 0.0;
            }
            return left;
        }

        Node parseComparison() {
            Node left = parseAdditive();
            while (true) {
                Node l = left;
                // The two-character operators are tried before "<" and ">". Without that order, "a
                // <= b" would match "<" and then fail on "= b".
                if (accept("<=")) {
                    Node r = parseAdditive();
                    left = v -> l.eval(v) <= r.eval(v) ? 1.0 : 0.0;
                } else if (accept(">=")) {
                    Node r = parseAdditive();
                    left = v -> l.eval(v) >= r.eval(v) ? 1.0 : 0.0;
                } else if (accept("==")) {
                    Node r = parseAdditive();
                    // == and != compare the double values exactly. For example, "0.1 + 0.2 == 0.3"
                    // yields 0.
                    left = v -> l.eval(v) == r.eval(v) ? 1.0 : 0.0;
                } else if (accept("!=")) {
                    Node r = parseAdditive();
                    left = v -> l.eval(v) != r.eval(v) ? 1.0 : 0.0;
                } else if (accept("<")) {
                    Node r = parseAdditive();
                    left = v -> l.eval(v) < r.eval(v) ? 1.0 : 0.0;
                } else if (accept(">")) {
                    Node r = parseAdditive();
                    left = v -> l.eval(v) > r.eval(v) ? 1.0 : 0.0;
                } else {
                    return left;
                }
            }
        }

        Node parseAdditive() {
            Node left = parseMultiplicative();
            while (true) {
                Node l = left;
                if (accept("+")) {
                    Node r = parseMultiplicative();
                    left = v -> l.eval(v) + r.eval(v);
                } else if (accept("-")) {
                    Node r = parseMultiplicative();
                    left = v -> l.eval(v) - r.eval(v);
                } else {
                    return left;
                }
            }
        }

        Node parseMultiplicative() {
            Node left = parseUnary();
            while (true) {
                Node l = left;
                if (accept("*")) {
                    Node r = parseUnary();
                    left = v -> l.eval(v) * r.eval(v);
                } else if (accept("/")) {
                    Node r = parseUnary();
                    left = v -> {
                        double divisor = r.eval(v);
                        // A zero divisor makes the result 0 instead of infinity or NaN. The same
                        // applies to % below and to mod(). Example: "5 / 0" gives 0.
                        return divisor == 0.0 ? 0.0 : l.eval(v) / divisor;
                    };
                } else if (accept("%")) {
                    Node r = parseUnary();
                    left = v -> {
                        double divisor = r.eval(v);
                        return divisor == 0.0 ? 0.0 : l.eval(v) % divisor;
                    };
                } else {
                    return left;
                }
            }
        }

        Node parseUnary() {
            if (accept("-")) {
                // Unary operators recurse into parseUnary, so they stack. "--x" is two Negations,
                // and "!!x" normalises x to 1 or 0.
                return new Negation(parseUnary());
            }
            if (accept("+")) {
                return parseUnary();
            }
            if (accept("!")) {
                Node inner = parseUnary();
                // "!" yields 1 only for an operand of exactly 0, and 0 for anything else.
                return v -> inner.eval(v) == 0.0 ? 1.0 : 0.0;
            }
            return parsePrimary();
        }

        Node parsePrimary() {
            skipSpaces();
            if (atEnd()) {
                throw new IllegalArgumentException("unexpected end");
            }
            char c = text.charAt(pos);
            if (c == '(') {
                pos++;
                Node inner = parseConditional();
                expect(")");
                return inner;
            }
            // A number is a run of digits and dots, with an optional trailing "f". Exponent
            // notation is not read: in "1e3" the scan stops at "e", and the leftover text makes
            // parse return null.
            if (Character.isDigit(c) || c == '.') {
                int start = pos;
                while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
                    pos++;
                }
                if (pos < text.length() && text.charAt(pos) == 'f') {
                    pos++;
                }
                // The "f" suffix is stripped before conversion, so "1.5f" becomes 1.5. The value
                // is parsed once, here at parse time, and the node just returns it.
                double value = Double.parseDouble(text.substring(start, pos).replace("f", ""));
                return v -> value;
            }
            if (Character.isLetter(c) || c == '_') {
                int start = pos;
                while (pos < text.length()) {
                    char ch = text.charAt(pos);
                    // Names may contain dots, so a whole path such as "query.anim_time" or
                    // "math.sin" is read as one token.
                    if (Character.isLetterOrDigit(ch) || ch == '_' || ch == '.') {
                        pos++;
                    } else {
                        break;
                    }
                }
                String name = text.substring(start, pos);
                // An identifier is treated as a function call only when "(" follows, with spaces
                // allowed in between. The arguments are full conditional expressions separated by
                // commas. Example: "max(a, b ? 1 : 2)".
                if (accept("(")) {
                    List<Node> args = new ArrayList<>();
                    if (!accept(")")) {
                        do {
                            args.add(parseConditional());
                        } while (accept(","));
                        expect(")");
                    }
                    return function(name, args);
                }
                return constantOrVariable(name);
            }
            throw new IllegalArgumentException("unexpected '" + c + "' at " + pos);
        }

        private static Node constantOrVariable(String name) {
            switch (name) {
                case "math.pi":
                    return v -> Math.PI;
                case "true":
                    return v -> 1.0;
                case "false":
                    return v -> 0.0;
                default:
                    // The short prefixes q., v. and t. are expanded, so the lookup only ever
                    // receives the long forms. Example: "v.speed" is looked up as
                    // "variable.speed". math.pi, true and false are handled before this and never
                    // reach the lookup.
                    String key = name.startsWith("q.") ? "query." + name.substring(2)
                            : name.startsWith("v.") ? "variable." + name.substring(2)
                            : name.startsWith("t.") ? "temp." + name.substring(2)
                            : name;
                    return v -> v.applyAsDouble(key);
            }
        }

        private static Node function(String name, List<Node> args) {
            // The "math." prefix is optional, so "sin(x)" and "math.sin(x)" build the same node. A
            // name without the prefix is matched as it stands.
            String fn = name.startsWith("math.") ? name.substring(5) : name;
            Node a = arg(args, 0);
            Node b = arg(args, 1);
            Node c = arg(args, 2);
            return switch (fn) {
                // Trigonometric inputs are converted from degrees, and the inverse functions
                // return degrees. Example: "sin(90)" gives 1, and "atan2(1, 1)" gives 45.
                case "sin" -> v -> Math.sin(Math.toRadians(a.eval(v)));
                case "cos" -> v -> Math.cos(Math.toRadians(a.eval(v)));
                case "asin" -> v -> Math.toDegrees(Math.asin(a.eval(v)));
                case "acos" -> v -> Math.toDegrees(Math.acos(a.eval(v)));
                case "atan" -> v -> Math.toDegrees(Math.atan(a.eval(v)));
                case "atan2" -> v -> Math.toDegrees(Math.atan2(a.eval(v), b.eval(v)));
                case "abs" -> v -> Math.abs(a.eval(v));
                case "sqrt" -> v -> Math.sqrt(Math.max(0.0, a.eval(v)));
                case "exp" -> v -> Math.exp(a.eval(v));
                case "ln" -> v -> Math.log(a.eval(v));
                case "pow" -> v -> Math.pow(a.eval(v), b.eval(v));
                case "floor" -> v -> Math.floor(a.eval(v));
                case "ceil" -> v -> Math.ceil(a.eval(v));
                // Math.round returns a long, which is widened back to a double. Halves round up:
                // "round(-2.5)" gives -2.
                case "round" -> v -> Math.round(a.eval(v));
                // Casting to long drops the fraction toward zero, so "trunc(-2.7)" gives -2,
                // whereas floor gives -3.
                case "trunc" -> v -> (double) (long) a.eval(v);
                case "sign" -> v -> Math.signum(a.eval(v));
                case "min" -> v -> Math.min(a.eval(v), b.eval(v));
                case "max" -> v -> Math.max(a.eval(v), b.eval(v));
                case "mod" -> v -> {
                    double divisor = b.eval(v);
                    return divisor == 0.0 ? 0.0 : a.eval(v) % divisor;
                };
                // clamp(value, low, high) keeps value within [low, high]. Example: "clamp(15, 0,
                // 10)" gives 10. If low exceeds high, the result is always low.
                case "clamp" -> v -> Math.max(b.eval(v), Math.min(c.eval(v), a.eval(v)));
                case "lerp" -> v -> {
                    double from = a.eval(v);
                    return from + (b.eval(v) - from) * c.eval(v);
                };
                case "lerprotate" -> v -> {
                    double from = a.eval(v);
                    // This takes the shortest signed turn from a to b, in the range [-180, 180).
                    // Example: a=350, b=10: (10-350)%360 = -340, then +540 = 200, then %360 = 200,
                    // then -180 = 20. With t=0.5 the result is 360.
                    double delta = ((b.eval(v) - from) % 360.0 + 540.0) % 360.0 - 180.0;
                    return from + delta * c.eval(v);
                };
                case "hermite_blend" -> v -> {
                    double t = a.eval(v);
                    // Computes the smoothstep curve 3t² - 2t³. Example: t=0.5 gives 0.75 - 0.25 =
                    // 0.5, and t=0.25 gives 0.15625.
                    return 3.0 * t * t - 2.0 * t * t * t;
                };
                // These names are accepted so that the text still parses, but the node they build
                // always evaluates to 0.
                case "die_roll", "die_roll_integer", "random", "random_integer" -> v -> 0.0;
                // An unknown function name aborts the whole parse, so parse returns null rather
                // than producing a partial expression.
                default -> throw new IllegalArgumentException("unknown function " + name);
            };
        }

        private static Node arg(List<Node> args, int index) {
            // A missing argument reads as 0 and extra arguments are ignored. Example: "pow(2)"
            // computes 2^0 = 1, and "min(4, 1, 9)" gives 1.
            return index < args.size() ? args.get(index) : v -> 0.0;
        }
    }
}

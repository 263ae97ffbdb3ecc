/*
 * Small working replacement for the JDK's javadoc tool, as far as the old doclet API
 * (com.sun.javadoc, gone from the JDK since 13) goes: it parses the given source files with the
 * JDK's compiler tree API, builds the RootDoc, ClassDoc, MethodDoc, Parameter and Tag items a
 * doclet reads, loads the doclet named by -doclet from -docletpath and calls its static
 * optionLength and start. stubs/jdk/bin/javadoc starts it. The exit code is 0 only when start
 * returns true.
 */
package javadochost;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.MethodDoc;
import com.sun.javadoc.Parameter;
import com.sun.javadoc.RootDoc;
import com.sun.javadoc.Tag;
import com.sun.source.tree.ClassTree;
import com.sun.source.tree.CompilationUnitTree;
import com.sun.source.tree.MethodTree;
import com.sun.source.tree.ModifiersTree;
import com.sun.source.tree.Tree;
import com.sun.source.tree.VariableTree;
import com.sun.source.util.JavacTask;
import com.sun.source.util.TreePath;
import com.sun.source.util.Trees;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.lang.model.element.Modifier;
import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

/**
 * Reads the arguments twice: the first pass only finds and loads the doclet, and the second sorts
 * options from source files, asking the doclet's optionLength about any option javadoc does not
 * know. It then parses the sources and walks their trees into Cls and Meth items, keeping those
 * whose access level is at most the one asked for. Nested classes follow their outer class.
 * Finally it hands the items and the options to start. Unlike the JDK's javadoc, it builds items
 * only for classes and methods, never for fields or constructors.
 */
public class JavadocHost {
    /** javadoc's own options that take a value, and those that take none. */
    private static final List<String> WITH_VALUE = Arrays.asList("-encoding", "-classpath", "-cp",
            "-sourcepath", "-source", "-locale", "-bootclasspath", "-extdirs", "-overview", "-doclet",
            "-docletpath");
    private static final List<String> NO_VALUE = Arrays.asList("-public", "-protected", "-package",
            "-private", "-quiet", "-verbose", "-breakiterator");

    /** Access levels: an item is documented when its level is at most the one asked for. */
    private static final int PUBLIC = 1, PROTECTED = 2, PACKAGE = 3, PRIVATE = 4;

    public static void main(String[] args) {
        System.exit(run(args));
    }

    public static int run(String[] args) {
        String docletName = null;
        String docletPath = null;
        for (int i = 0; i < args.length - 1; i++) {
            if (args[i].equals("-doclet")) {
                docletName = args[i + 1];
            } else if (args[i].equals("-docletpath")) {
                docletPath = args[i + 1];
            }
        }
        if (docletName == null) {
            return error("no doclet given (-doclet)");
        }

        Class<?> doclet;
        try {
            List<URL> urls = new ArrayList<URL>();
            if (docletPath != null) {
                for (String entry : docletPath.split(File.pathSeparator)) {
                    urls.add(new File(entry).toURI().toURL());
                }
            }
            ClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), JavadocHost.class.getClassLoader());
            doclet = Class.forName(docletName, true, loader);
        } catch (Exception | LinkageError e) {
            return error("Cannot find doclet class " + docletName);
        }

        // Every option, in order, goes to RootDoc.options(); options javadoc does not know are
        // the doclet's when its optionLength says how many words they take.
        List<String[]> options = new ArrayList<String[]>();
        List<File> sources = new ArrayList<File>();
        String encoding = null;
        int access = PROTECTED;
        boolean quiet = false;
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            int length;
            if (arg.startsWith("-J")) {
                continue;
            } else if (WITH_VALUE.contains(arg)) {
                length = 2;
            } else if (NO_VALUE.contains(arg)) {
                length = 1;
            } else if (arg.startsWith("-")) {
                length = optionLength(doclet, arg);
                if (length <= 0) {
                    return error("invalid flag: " + arg);
                }
            } else if (arg.endsWith(".java")) {
                sources.add(new File(arg));
                continue;
            } else {
                // Unlike the JDK's javadoc, which also takes package names and @file argument
                // lists, only arguments ending in .java count as sources here, and anything else
                // stops the run.
                return error("only source files are accepted, not " + arg);
            }
            if (i + length > args.length) {
                return error("option " + arg + " needs a value");
            }
            options.add(Arrays.copyOfRange(args, i, i + length));
            i += length - 1;

            if (arg.equals("-encoding")) {
                encoding = args[i];
            } else if (arg.equals("-quiet")) {
                quiet = true;
            } else if (arg.equals("-public")) {
                access = PUBLIC;
            } else if (arg.equals("-protected")) {
                access = PROTECTED;
            } else if (arg.equals("-package")) {
                access = PACKAGE;
            } else if (arg.equals("-private")) {
                access = PRIVATE;
            }
        }

        for (File source : sources) {
            if (!source.isFile()) {
                return error("File not found: \"" + source + "\"");
            }
            if (!quiet) {
                System.out.println("Loading source file " + source + "...");
            }
        }

        // The sources are only parsed, not attributed, so what they import need not be there.
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<JavaFileObject>();
        StandardJavaFileManager files = compiler.getStandardFileManager(diagnostics, null,
                encoding == null ? null : Charset.forName(encoding));
        JavacTask task = (JavacTask) compiler.getTask(null, files, diagnostics, Arrays.asList("-proc:none"),
                null, files.getJavaFileObjectsFromFiles(sources));
        Iterable<? extends CompilationUnitTree> units;
        try {
            units = task.parse();
        } catch (Exception e) {
            return error(e.toString());
        }
        boolean failed = false;
        for (Diagnostic<? extends JavaFileObject> d : diagnostics.getDiagnostics()) {
            System.err.println(d);
            failed |= d.getKind() == Diagnostic.Kind.ERROR;
        }
        if (failed) {
            return 1;
        }

        if (!quiet) {
            System.out.println("Constructing Javadoc information...");
        }
        Trees trees = Trees.instance(task);
        List<Cls> classes = new ArrayList<Cls>();
        for (CompilationUnitTree unit : units) {
            String pkg = unit.getPackageName() == null ? "" : unit.getPackageName() + ".";
            for (Tree decl : unit.getTypeDecls()) {
                if (decl instanceof ClassTree) {
                    addClass(classes, trees, unit, (ClassTree) decl, pkg, "", false, access);
                }
            }
        }

        Thread.currentThread().setContextClassLoader(doclet.getClassLoader());
        try {
            // Unlike the JDK's javadoc, which calls a doclet's validOptions before start when the
            // doclet declares it, only start is called here, so checks a doclet makes in
            // validOptions do not run.
            Method start = doclet.getMethod("start", RootDoc.class);
            Object ok = start.invoke(null, new Root(classes.toArray(new ClassDoc[0]),
                    options.toArray(new String[0][])));
            return Boolean.TRUE.equals(ok) ? 0 : 1;
        } catch (InvocationTargetException e) {
            System.err.println("javadoc: error - In doclet class " + docletName + ", method start has thrown an exception");
            e.getCause().printStackTrace();
            return 1;
        } catch (Exception e) {
            return error("In doclet class " + docletName + ": " + e);
        }
    }

    private static int error(String msg) {
        System.err.println("javadoc: error - " + msg);
        return 1;
    }

    /** Words the doclet's option takes, 0 when the doclet does not know it. */
    private static int optionLength(Class<?> doclet, String option) {
        try {
            return ((Integer) doclet.getMethod("optionLength", String.class).invoke(null, option)).intValue();
        } catch (Exception e) {
            return 0;
        }
    }

    /** Adds the class when its access is documented, then its nested classes, in source order. */
    private static void addClass(List<Cls> classes, Trees trees, CompilationUnitTree unit, ClassTree tree,
            String pkg, String outer, boolean inInterface, int access) {
        if (level(tree.getModifiers(), inInterface) > access) {
            return;
        }
        String name = outer + tree.getSimpleName();
        Cls cls = new Cls(name, pkg + name, trees.getDocComment(TreePath.getPath(unit, tree)));
        classes.add(cls);
        boolean isInterface = tree.getKind() == Tree.Kind.INTERFACE || tree.getKind() == Tree.Kind.ANNOTATION_TYPE;
        List<Meth> methods = new ArrayList<Meth>();
        for (Tree member : tree.getMembers()) {
            if (member instanceof MethodTree) {
                MethodTree m = (MethodTree) member;
                if (!m.getName().contentEquals("<init>") && level(m.getModifiers(), isInterface) <= access) {
                    List<Param> params = new ArrayList<Param>();
                    for (VariableTree p : m.getParameters()) {
                        params.add(new Param(p.getName().toString()));
                    }
                    methods.add(new Meth(m.getName().toString(), cls.qualifiedName() + "." + m.getName(),
                            trees.getDocComment(TreePath.getPath(unit, m)), params.toArray(new Parameter[0])));
                }
            }
        }
        cls.methods = methods.toArray(new MethodDoc[0]);
        for (Tree member : tree.getMembers()) {
            if (member instanceof ClassTree) {
                addClass(classes, trees, unit, (ClassTree) member, pkg, name + ".", isInterface, access);
            }
        }
    }

    private static int level(ModifiersTree modifiers, boolean inInterface) {
        if (modifiers.getFlags().contains(Modifier.PRIVATE)) {
            return PRIVATE;
        } else if (inInterface || modifiers.getFlags().contains(Modifier.PUBLIC)) {
            return PUBLIC;
        } else if (modifiers.getFlags().contains(Modifier.PROTECTED)) {
            return PROTECTED;
        }
        return PACKAGE;
    }

    /**
     * A documented item with its comment split as javadoc did: the main description, then block
     * tags, each starting at an '@' that is the first non-blank character of a line. A tag's name
     * runs to the first blank; its text is the rest up to the next tag, both ends trimmed.
     */
    static class Item {
        private final String name;
        private String comment = "";
        private final List<TagImpl> tags = new ArrayList<TagImpl>();

        Item(String name, String raw) {
            this.name = name;
            String tagName = null;
            StringBuilder text = new StringBuilder();
            for (String line : (raw == null ? "" : raw).split("\n", -1)) {
                String stripped = line.strip();
                if (stripped.startsWith("@")) {
                    end(tagName, text);
                    int blank = 0;
                    while (blank < stripped.length() && !Character.isWhitespace(stripped.charAt(blank))) {
                        blank++;
                    }
                    tagName = stripped.substring(0, blank);
                    text.setLength(0);
                    text.append(stripped.substring(blank));
                } else {
                    text.append('\n').append(line);
                }
            }
            end(tagName, text);
        }

        private void end(String tagName, StringBuilder text) {
            if (tagName == null) {
                comment = text.toString().strip();
            } else {
                tags.add(new TagImpl(tagName.equals("@exception") ? "@throws" : tagName, text.toString().strip()));
            }
        }

        public String name() {
            return name;
        }

        public String commentText() {
            return comment;
        }

        /** Tags of the given kind ("param" or "@param"), never null. */
        public Tag[] tags(String kind) {
            String wanted = kind.startsWith("@") ? kind : "@" + kind;
            List<Tag> found = new ArrayList<Tag>();
            for (TagImpl tag : tags) {
                if (tag.kind.equals(wanted)) {
                    found.add(tag);
                }
            }
            return found.toArray(new Tag[0]);
        }
    }

    static class Cls extends Item implements ClassDoc {
        private final String qualifiedName;
        private MethodDoc[] methods;

        Cls(String name, String qualifiedName, String raw) {
            super(name, raw);
            this.qualifiedName = qualifiedName;
        }

        public String qualifiedName() {
            return qualifiedName;
        }

        public String qualifiedTypeName() {
            return qualifiedName;
        }

        /** The documented methods in declaration order, constructors left out. */
        public MethodDoc[] methods() {
            return methods;
        }
    }

    static class Meth extends Item implements MethodDoc {
        private final String qualifiedName;
        private final Parameter[] parameters;

        Meth(String name, String qualifiedName, String raw, Parameter[] parameters) {
            super(name, raw);
            this.qualifiedName = qualifiedName;
            this.parameters = parameters;
        }

        public String qualifiedName() {
            return qualifiedName;
        }

        public Parameter[] parameters() {
            return parameters;
        }
    }

    static class Param implements Parameter {
        private final String name;

        Param(String name) {
            this.name = name;
        }

        public String name() {
            return name;
        }
    }

    static class TagImpl implements Tag {
        private final String kind;
        private final String text;

        TagImpl(String kind, String text) {
            this.kind = kind;
            this.text = text;
        }

        /** The text after the tag name; for @param it starts with the parameter name. */
        public String text() {
            return text;
        }
    }

    static class Root implements RootDoc {
        private final ClassDoc[] classes;
        private final String[][] options;

        Root(ClassDoc[] classes, String[][] options) {
            this.classes = classes;
            this.options = options;
        }

        public ClassDoc[] classes() {
            return classes;
        }

        public String[][] options() {
            return options;
        }
    }
}

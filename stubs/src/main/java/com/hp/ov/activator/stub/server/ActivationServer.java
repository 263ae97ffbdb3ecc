/*
 * Small working replacement for the activation server's deployer servlet, the far end of
 * io/HttpIO: POST <PATH>?hpia_action=..&hpia_subaction=..&hpia_u=..&hpia_p=.., a serialized object
 * (raw archive bytes for install) in, one serialized object out, errors as serialized Exceptions.
 * It keeps what it is sent in memory and answers from it; it runs no plug-in code.
 * Start: java -cp target/servicebuilder.jar com.hp.ov.activator.stub.server.ActivationServer <port> [<user> <password>]
 */
package com.hp.ov.activator.stub.server;

import com.hp.ov.activator.deployment.repository.ParameterDescriptor;
import com.hp.ov.activator.deployment.repository.ServiceCallDescriptor;
import com.hp.ov.activator.deployment.repository.ServiceDescriptor;
import com.hp.ov.activator.resmgr.ActivationResult;
import com.hp.ov.activator.resmgr.ExecutionDescriptor;
import com.hp.ov.activator.resmgr.OperationDescriptor;
import com.hp.ov.activator.resmgr.TrackDescriptor;
import com.hp.ov.activator.resmgr.UID;
import com.hp.ov.activator.resmgr.UploadedData;
import com.hp.ov.activator.servicebuilder.io.InputStreamNext;
import com.hp.ov.activator.servicebuilder.model.AtomicService;
import com.hp.ov.activator.servicebuilder.model.FunctionalService;
import com.hp.ov.activator.servicebuilder.model.PAR;
import com.hp.ov.activator.servicebuilder.model.ServiceInfo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * handle parses the query, answers 404 off PATH, checks the credentials when a user is set, then
 * sends install to install, download_par to the stored bytes and every other action to answer.
 * Archives, compound tasks, disabled names and activations live only in these maps and lists,
 * shared by all requests. The atomic task table is rebuilt from the stored archives on each use,
 * so deleting an archive removes its tasks at once.
 */
public class ActivationServer implements HttpHandler {
    /** deployer_base_urls/url followed by deployer_tail_url, as etc/servicebuilder.xml names them. */
    public static final String PATH = "/activator/deployer";

    private final HttpServer server;
    private final String user;
    private final String password;
    /** By "name major.minor.revision" (download and delete send no namespace): the archive as sent, and its descriptor. */
    private final Map<String, byte[]> parBytes = new HashMap<String, byte[]>();
    private final Map<String, PAR> pars = new TreeMap<String, PAR>();
    /** Compound tasks by "namespace.name". */
    private final Map<String, FunctionalService> cts = new TreeMap<String, FunctionalService>();
    /** Tasks ("namespace.name") switched off through enable. */
    private final Set<String> disabled = new HashSet<String>();
    private final List<TrackDescriptor> activations = new ArrayList<TrackDescriptor>();

    /** Listens on loopback at port (0: a free one); with a user, requests must carry it and the password. */
    public ActivationServer(int port, String user, String password) throws IOException {
        this.user = user;
        this.password = password;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 1 && args.length != 3) {
            System.out.println("Usage: ActivationServer <port> [<user> <password>]");
            System.exit(1);
        }
        ActivationServer s = new ActivationServer(Integer.parseInt(args[0]),
                args.length == 3 ? args[1] : null, args.length == 3 ? args[2] : null);
        System.out.println("Activation server stand-in listening on http://localhost:" + s.getPort() + PATH);
    }

    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        String query = ex.getRequestURI().getRawQuery();
        for (String p : (query == null ? "" : query).split("&")) {
            int eq = p.indexOf('=');
            if (eq > 0)
                q.put(p.substring(0, eq), URLDecoder.decode(p.substring(eq + 1), "UTF-8"));
        }
        String action = q.get("hpia_action");
        String subaction = q.get("hpia_subaction");
        System.out.println("request: " + action + " " + subaction + " user " + q.get("hpia_u"));
        byte[] body = ex.getRequestBody().readAllBytes();
        if (!ex.getRequestURI().getPath().equals(PATH)) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        Object reply;
        byte[] raw = null;
        try {
            if (user != null && !(user.equals(q.get("hpia_u")) && password.equals(q.get("hpia_p")))) {
                reply = new Exception("Invalid username or password");
            } else if ("install".equals(action)) {
                reply = install(body);
            } else {
                Object o = new ObjectInputStream(new ByteArrayInputStream(body)).readObject();
                if ("download_par".equals(action)) {
                    raw = parBytes.get(key((String[]) o));
                    if (raw == null)
                        throw new Exception("Plug-in Archive " + key((String[]) o) + " not found");
                    reply = new InputStreamNext();
                } else {
                    reply = answer(action, subaction, o);
                }
            }
        } catch (Exception e) {
            reply = new Exception(e.getMessage() == null ? e.toString() : e.getMessage());
        }
        // Failures also go out with status 200 as a serialized Exception, so a caller tells
        // success from error by the reply's type.
        ex.sendResponseHeaders(200, 0);
        OutputStream out = ex.getResponseBody();
        ObjectOutputStream oos = new ObjectOutputStream(out);
        oos.writeObject(reply);
        oos.flush();
        // The archive follows the marker raw, outside the object stream.
        if (raw != null)
            out.write(raw);
        out.close();
    }

    private static String key(String[] nameAndVersion) {
        return nameAndVersion[0] + " " + nameAndVersion[1] + "." + nameAndVersion[2] + "." + nameAndVersion[3];
    }

    private Object install(byte[] body) throws Exception {
        ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(body));
        for (ZipEntry e; (e = zin.getNextEntry()) != null;) {
            if (e.getName().equals("MANIFEST/par.xml")) {
                PAR par = PAR.getPAR(zin, false, null);
                String k = key(new String[] { par.getName(), "" + par.getMajor(), "" + par.getMinor(), "" + par.getRevision() });
                parBytes.put(k, body);
                pars.put(k, par);
                for (int i = 0; i < par.getAtomicServices().getSize(); i++)
                    disabled.remove(par.getNameSpace() + "." + par.getAtomicServices().get(i));
                return "Plug-in Archive " + k + " deployed";
            }
        }
        throw new Exception("Not a Plug-in Archive: no MANIFEST/par.xml");
    }

    private Object answer(String action, String subaction, Object o) throws Exception {
        Object[] args = o instanceof Object[] ? (Object[]) o : null;
        // enable and delete send {name, namespace, ...}
        String task = args != null && args.length > 1 && !"activate".equals(action) ? args[1] + "." + args[0] : null;
        if ("manage_pars".equals(action) && "list".equals(subaction)) {
            return pars.values().toArray(new PAR[0]);
        } else if ("manage_pars".equals(action) && "delete".equals(subaction)) {
            if (pars.remove(key((String[]) o)) == null)
                throw new Exception("Plug-in Archive " + key((String[]) o) + " not found");
            parBytes.remove(key((String[]) o));
            return null;
        } else if ("manage_services".equals(action) && "deploy_functional".equals(subaction)) {
            FunctionalService fs = (FunctionalService) args[0];
            fs.setProject(null);
            cts.put(fs.toString(), fs);
            disabled.remove(fs.toString());
            return null;
        } else if ("manage_services".equals(action) && "list".equals(subaction)) {
            return descriptors();
        } else if ("manage_services".equals(action) && "enable".equals(subaction)) {
            if (!cts.containsKey(task) && !atomicTasks().containsKey(task))
                throw new Exception("Task " + task + " not found");
            if (((Boolean) args[2]).booleanValue())
                disabled.remove(task);
            else
                disabled.add(task);
            return null;
        } else if ("manage_services".equals(action) && "delete".equals(subaction)) {
            if (cts.remove(task) == null)
                throw new Exception("Compound Task " + task + " not found");
            disabled.remove(task);
            return null;
        } else if ("manage_services".equals(action) && "cache_services_pars".equals(subaction)) {
            return new Object[] { atomicTasks().values().toArray(new AtomicService[0]),
                cts.values().toArray(new FunctionalService[0]), pars.values().toArray(new PAR[0]) };
        } else if ("activate".equals(action)) {
            return activate((String) args[0], (String[]) args[1]);
        } else if ("track".equals(action)) {
            return activations.isEmpty() ? null : activations.toArray(new TrackDescriptor[0]);
        }
        throw new Exception("Unknown action: " + action + " " + subaction);
    }

    /** The exported atomic tasks of the stored archives, by "namespace.name". */
    private Map<String, AtomicService> atomicTasks() {
        Map<String, AtomicService> m = new TreeMap<String, AtomicService>();
        for (PAR par : pars.values()) {
            for (int i = 0; i < par.getAtomicServices().getSize(); i++) {
                AtomicService as = (AtomicService) par.getAtomicServices().get(i);
                if (as.isExportable())
                    m.put(as.getNameSpace() + "." + as.getName(), as);
            }
        }
        return m;
    }

    /** True when every task the compound task calls is deployed. */
    private boolean isValid(FunctionalService fs) {
        for (Object si : fs.getCalledServices()) {
            if (!cts.containsKey(si.toString()) && !atomicTasks().containsKey(si.toString()))
                return false;
        }
        return true;
    }

    private ServiceDescriptor[] descriptors() {
        List<ServiceDescriptor> l = new ArrayList<ServiceDescriptor>();
        for (FunctionalService fs : cts.values()) {
            ServiceDescriptor sd = descriptor(fs.getName(), fs.getNameSpace(), fs.getDescription(), fs.getService().getParams());
            sd.serviceCalls = new ArrayList();
            for (Object o : fs.getCalledServices()) {
                ServiceInfo si = (ServiceInfo) o;
                ServiceCallDescriptor call = new ServiceCallDescriptor();
                call.name = si.getName();
                call.namespace = si.getNameSpace();
                call.callParameters = parameters(si.getParams());
                sd.serviceCalls.add(call);
            }
            if (!isValid(fs))
                sd.status.value = 2;
            l.add(sd);
        }
        for (AtomicService as : atomicTasks().values()) {
            ServiceDescriptor sd = descriptor(as.getName(), as.getNameSpace(), as.getDescription(), as.getArgs());
            sd.mode = as.getMode();
            l.add(sd);
        }
        return l.toArray(new ServiceDescriptor[0]);
    }

    private ServiceDescriptor descriptor(String name, String namespace, String description, String[] params) {
        ServiceDescriptor sd = new ServiceDescriptor();
        sd.name = name;
        sd.namespace = namespace;
        sd.description = description;
        sd.inputParameters = parameters(params);
        // Status 0 marks a disabled task and 1 any other; descriptors() then sets 2 on a compound
        // task whose callee is missing.
        sd.status.value = disabled.contains(namespace + "." + name) ? 0 : 1;
        return sd;
    }

    private static ArrayList parameters(String[] names) {
        ArrayList l = new ArrayList();
        for (int i = 0; names != null && i < names.length; i++) {
            ParameterDescriptor pd = new ParameterDescriptor();
            pd.name = names[i];
            l.add(pd);
        }
        return l;
    }

    /** Checks the task and the values it is given; records and answers the activation. */
    private ActivationResult activate(String name, String[] values) throws Exception {
        // A name without a dot is put in the GLOBAL namespace, so "ping" becomes "GLOBAL.ping".
        String task = name.lastIndexOf('.') < 0 ? "GLOBAL." + name : name;
        FunctionalService fs = cts.get(task);
        AtomicService as = atomicTasks().get(task);
        if (fs == null && as == null)
            throw new Exception("Task " + task + " not found");
        if (disabled.contains(task))
            throw new Exception("Task " + task + " is disabled");
        if (fs != null && !isValid(fs))
            throw new Exception("Task " + task + " calls a task that is not deployed");
        String[] params = fs != null ? fs.getService().getParams() : as.getArgs();
        if (params == null)
            params = new String[0];
        if (values.length != params.length)
            throw new Exception("Task " + task + " takes " + params.length + " parameters, " + values.length + " given");
        List<OperationDescriptor> ops = new ArrayList<OperationDescriptor>();
        StringBuffer out = new StringBuffer();
        // No task runs here: each called task, or the atomic task itself, is recorded as status 2
        // with codes 0, and its name is echoed as the stdout.
        for (Object called : fs != null ? fs.getCalledServices().toArray() : new Object[] { task }) {
            ops.add(new OperationDescriptor(called.toString(), 2, 0, 0));
            out.append(called).append('\n');
        }
        UID uid = new UID();
        activations.add(new TrackDescriptor(uid, ops.toArray(new OperationDescriptor[0])));
        return new ActivationResult(new ExecutionDescriptor(0, 0, "Task " + task + " activated", out.toString(), ""),
                new UploadedData(params, values), uid);
    }
}

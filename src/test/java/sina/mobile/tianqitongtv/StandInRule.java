package sina.mobile.tianqitongtv;

import org.junit.rules.ExternalResource;

import standin.StandInServer;

/** Each test starts as a new process on an installed device, with the stand-in server running. */
public final class StandInRule extends ExternalResource {

    public StandInServer server;

    @Override
    protected void before() throws Throwable {
        AppTestSupport.freshProcess();
        AppTestSupport.device();
        server = StandInServer.start();
    }

    @Override
    protected void after() {
        try {
            AppTestSupport.awaitAppThreads(10);
        } catch (InterruptedException ignored) {
        }
        server.stop();
    }
}

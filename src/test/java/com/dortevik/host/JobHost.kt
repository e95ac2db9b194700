package com.dortevik.host

import android.app.Service
import android.app.job.IJobCallback
import android.app.job.IJobService
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobWorkItem
import android.content.Context
import android.content.Intent
import android.os.Binder
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Proxy

/**
 * The phone's job scheduler for the work that a JobIntentService enqueues: Robolectric's scheduler
 * keeps the job but drops its work and starts nothing. As Android's scheduler does, this binds the
 * job's service, starts the job and hands it [work] when the service asks for its next item.
 */
object JobHost {
    /**
     * Runs the pending job [jobId] of [context]'s scheduler, with [work] when it has any; false
     * while no such job is pending.
     */
    fun run(jobId: Int, work: Intent?, context: Context = RuntimeEnvironment.getApplication()): Boolean {
        val scheduler = context.getSystemService(JobScheduler::class.java)
        val job = scheduler.getPendingJob(jobId) ?: return false
        val service = Robolectric.buildService(Class.forName(job.service.className).asSubclass(Service::class.java)).create().get()
        val items = ArrayDeque(listOfNotNull(work?.let { JobWorkItem(it) }))
        val binder = Binder()
        val callback = Proxy.newProxyInstance(IJobCallback::class.java.classLoader, arrayOf(IJobCallback::class.java)) { _, method, _ ->
            when (method.name) {
                "dequeueWork" -> synchronized(items) { items.removeFirstOrNull() }
                "completeWork" -> true
                "asBinder" -> binder
                else -> null
            }
        } as IJobCallback
        binder.attachInterface(callback, IJobCallback.Stub.DESCRIPTOR)
        val params = JobParameters(binder, null, jobId, job.extras, job.transientExtras, null, 0,
            false, false, false, null, null, null)
        IJobService.Stub.asInterface(service.onBind(Intent())).startJob(params)
        scheduler.cancel(jobId)
        return true
    }
}

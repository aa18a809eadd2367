/*
 * Sets the shared static Scanner_Device_Service.counter back to zero on a worker thread started
 * through ThreadedTask.start().
 */
package com.pritetec.registersdk_l1;

class CounterResetTask extends ThreadedTask {

            String name;
            CounterResetTask(String name) {
                super();
                this.name = name;
            }

            @Override
            protected void work() {
                Scanner_Device_Service.counter = 0;
            }

        }

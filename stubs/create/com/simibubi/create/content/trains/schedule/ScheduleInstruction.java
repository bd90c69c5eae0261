// Stand-in for Create's ScheduleInstruction (host: Create): one step of a schedule, named by its type id.
package com.simibubi.create.content.trains.schedule;

public abstract class ScheduleInstruction implements IScheduleInput {
}

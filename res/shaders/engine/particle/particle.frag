#version 150
// Unlit particle, blended into the transparency buffer
uniform sampler2D sampler_diffuse;
uniform vec4 pipelineColor, modelColor;
in vec2 texCoords;
out vec4 fragColor;

void main() {
	fragColor = texture(sampler_diffuse, texCoords) * pipelineColor * modelColor;
}
